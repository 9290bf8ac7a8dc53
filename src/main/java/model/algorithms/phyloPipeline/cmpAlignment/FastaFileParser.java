/*
 * Reads a FASTA alignment into row names and a parallel list of sequences, then writes those rows
 * out as a NEXUS data block or a PHYLIP matrix in the working directory. Each to* method calls
 * parseFastaFile first, which replaces both fields, so the getters reflect the last file parsed.
 */
package model.algorithms.phyloPipeline.cmpAlignment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class FastaFileParser {
	/**
	 * Maps a row index to the header text after '>'; key i names the row at sequences.get(i).
	 */
	private Hashtable<Integer, String> rowToTaxon;
	private Vector<String> sequences;
	
	public File toNEXUS(String workingDir, File fastaFile, String outgroup, boolean isDNA) throws IOException{
		this.parseFastaFile(fastaFile, workingDir);
		// Only the text before the first dot is kept, so genes_ClustalO.fas becomes
		// genes_ClustalO.nex.
		String name = fastaFile.getName().split("\\.")[0];
		File nexFile = new File(workingDir+"/"+name+".nex");
		StringBuffer buf = new StringBuffer();
		buf.append("#NEXUS\n");
		buf.append("BEGIN data;\n");
		// nchar is taken from the first row alone, so all rows are expected to share one aligned
		// length.
		buf.append("Dimensions ntax="+this.sequences.size()+" nchar="+sequences.firstElement().length()+";\n");
		buf.append("Format datatype="+(isDNA ? "DNA" : "Protein")+" missing=? gap=-;\n");
		buf.append("MATRIX\n");
		for(int i=0; i<sequences.size(); i++){
			buf.append(rowToTaxon.get(i)+"\t"+sequences.get(i)+"\n");
		}
		buf.append(";\n");
		buf.append("END;\n");
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(nexFile));
		writer.append(buf);
		writer.close();
		
		return nexFile;
	}
	
	public File toPHYLIP(String workingDir, File fastaFile, String outgroup) throws IOException{
		this.parseFastaFile(fastaFile, workingDir);
		String name = fastaFile.getName().split("\\.")[0];
		File phyFile = new File(workingDir+"/"+name+".phy");
		StringBuffer buf = new StringBuffer();
		buf.append(" "+this.sequences.size()+" "+sequences.firstElement().length()+"\n");
		for(int i=0; i<sequences.size(); i++){
			buf.append(rowToTaxon.get(i)+"\t"+sequences.get(i)+"\n");
		}
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(phyFile));
		writer.append(buf);
		writer.close();
		
		return phyFile;
	}
	
	/**
	 * Lines between headers are concatenated, so wrapped FASTA is joined into one sequence. Each
	 * sequence is stored when the next header appears, and the last one is stored after the loop.
	 */
	public void parseFastaFile(File fastaFile, String workingDir) throws IOException{
		this.rowToTaxon = new Hashtable<Integer, String>();
		this.sequences = new Vector<String>();
		BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
		String line;
		int counter = 0;
		StringBuffer currSequence = new StringBuffer();
		while((line = reader.readLine())!=null){
			if(line.startsWith(">")){
				rowToTaxon.put(counter, line.substring(1));
				if(currSequence.length()!=0)
					sequences.add(currSequence.toString());
				currSequence = new StringBuffer();
				counter++;
			} else{
				currSequence.append(line);
			}
		}
		reader.close();
		sequences.add(currSequence.toString());
		// a first taxon marked with '*' swaps places with the second one
		if(rowToTaxon.get(0).contains("*")){
			// For headers A*, B, C the rows end up as B, A*, C. The file needs at least one '>'
			// header, or get(0) is null. The swap needs two rows: with one, add(1, ...) on the
			// emptied vector throws IndexOutOfBoundsException.
			String tmpSequences = sequences.get(0);
			sequences.remove(0);
			sequences.add(1, tmpSequences);
			String tempTaxon = rowToTaxon.get(0);
			rowToTaxon.remove(0);
			rowToTaxon.put(0, rowToTaxon.get(1));
			rowToTaxon.remove(1);
			rowToTaxon.put(1, tempTaxon);
		}
	}
	
	public Hashtable<Integer, String> getRowToTaxon(){
		return this.rowToTaxon;
	}
	
	public Vector<String> getSequences(){
		return this.sequences;
	}

}
