/*
 * Turns a FASTA file parsed by FastaFileParser into a taxon-to-sequence table and a taxon list,
 * and stores a caller-supplied outgroup name beside them; parsing runs inside the constructor.
 */
package model.algorithms.phyloPipeline.util;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import model.algorithms.phyloPipeline.cmpAlignment.FastaFileParser;

public class FileObject {
	
	private File fastaFile;
	private String workingDir;
	private Hashtable<String, String> taxonToSequences; 
	private Vector<String> taxa;
	private String outgroup;
	
	public FileObject(File fastaFile, String workingDir, String outgroup) throws IOException{
		this.fastaFile = fastaFile;
		this.workingDir = workingDir;
		this.outgroup = outgroup;
		
		this.taxonToSequences = new Hashtable<String,String>();
		this.taxa = new Vector<String>();
		parseFile();
	}
	
	public void parseFile() throws IOException{
		FastaFileParser faParser = new FastaFileParser();
		faParser.parseFastaFile(fastaFile, workingDir);

		Hashtable<Integer, String> rowToTaxon = faParser.getRowToTaxon();	
		Vector<String> sequences = faParser.getSequences();
		
		// Row indices link each taxon name to its sequence, so a repeated name keeps only one
		// sequence.
		for(int i: rowToTaxon.keySet()){
			taxonToSequences.put(rowToTaxon.get(i), sequences.get(i));
		}
		
		// Taxa follow Hashtable key order, not file order, and taxa is never cleared, so a second
		// parseFile call appends them again.
		for(String taxon: taxonToSequences.keySet()){
			taxa.add(taxon);
		}
	}

	public Vector<String> getTaxa() {
		return taxa;
	}
	
	public String getOutgroup() {
		return outgroup;
	}
	
	

}
