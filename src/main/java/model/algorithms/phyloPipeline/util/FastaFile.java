/*
 * Reads a FASTA file once, at construction, to collect taxon names from its header lines. On
 * demand it rescans the sequence lines to decide whether every residue is a DNA/RNA IUPAC letter.
 * The isDNA flag starts true and reflects the file only after checkSequenceType runs, or after
 * setDNA overrides it.
 */
package model.algorithms.phyloPipeline.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class FastaFile {
	private File fastaFile;
	private Vector<String> taxa;
	
	/**
	 * Allowed residues are upper- and lowercase nucleotide and ambiguity codes plus '-' as a gap,
	 * so protein letters such as 'E' or 'L' fail.
	 */
	private final char [] dnaIUPACLetters = {'A', 'C', 'G', 'T', 'U', 'R', 'Y', 'K', 'M', 'S', 'W', 'B', 'D', 'H', 'V', 'N', 'X', '-',
													'a', 'c', 'g', 't', 'u', 'r', 'y', 'k', 'm', 's', 'w', 'b', 'd', 'h', 'v', 'n', 'x'}; 
	
	private boolean isDNA = true;

	public FastaFile(File fastaFile) {
		this.fastaFile = fastaFile;
		this.taxa = new Vector<>();
		
		try {
			BufferedReader buf = new BufferedReader(new FileReader(fastaFile));
			String l;
			
			while((l = buf.readLine()) != null) {
				if(l.startsWith(">")) {
					if(l.contains("|")) {
						String description = l.substring(1);
						// The -1 limit keeps empty fields, but only s[0] is used, the text before
						// the first '|', so '>human|chr1' yields 'human'.
						String [] s = description.split("\\|",-1);
						taxa.add(s[0]);
					} else {
						taxa.add(l.substring(1));
					}
				}
			}
			buf.close();
		} catch(Exception e) {}
	}

	public File getFile() {
		return fastaFile;
	}

	public Vector<String> getTaxa() {
		return taxa;
	}
	
	public void checkSequenceType() {
		try {
			Vector<Character> dnaIUPACVec = new Vector<>();
			for(int i = 0; i < dnaIUPACLetters.length; i++) {
				dnaIUPACVec.add(dnaIUPACLetters[i]);
			}
			
			isDNA = true;
			
			BufferedReader buf = new BufferedReader(new FileReader(fastaFile));
			String l;
			
			// Scanning stops at the first character outside the set, and lines starting with '>'
			// or '!' are skipped, so a line 'MEEP' turns isDNA false at 'E'.
			while((l = buf.readLine()) != null && isDNA) {
				if(!l.startsWith(">") && !l.startsWith("!") && isDNA) {
					for(int i = 0; i < l.length(); i++) {
						if(!dnaIUPACVec.contains(l.charAt(i))) {
							isDNA = false;
							break;
						}
					}
				}
			}
			buf.close();
		} catch(Exception e) {}
	}

	public boolean isDNA() {
		return isDNA;
	}

	public void setDNA(boolean isDNA) {
		this.isDNA = isDNA;
	}
	
	
}
