/*
 * Runs one of four external aligners on an input sequence file, then turns the resulting FASTA
 * alignment into NEXUS and PHYLIP copies in the same working directory. Every runVia* method takes
 * the same path. An aligner wrapper writes the alignment and returns its bare file name,
 * FastaFileParser converts that file twice, and the three Files are appended to three vectors at
 * the same position. The wrappers call back into reportError, which forwards to the PhyloManager
 * given at construction.
 */
package model.algorithms.phyloPipeline.cmpAlignment;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Vector;

import model.algorithms.phyloPipeline.PhyloManager;

public class AliManager {
	/**
	 * These are parallel lists: index i of fastaFiles, nexusFiles and phylipFiles holds the three
	 * formats of one run. Each runVia* appends to all three only after every step has succeeded,
	 * or to none if a step throws.
	 */
	private Vector<File> fastaFiles;
	private Vector<File> nexusFiles;
	private Vector<File> phylipFiles;
	private PhyloManager phyloManager;
	
	public AliManager(PhyloManager phyloManager){
		this.phyloManager = phyloManager;
		this.fastaFiles = new Vector<File>();
		this.nexusFiles = new Vector<File>();
		this.phylipFiles = new Vector<File>();
	}
	
	/**
	 * The wrapper returns a name relative to workingDir, so it is joined here. For an input
	 * genes.fasta this gives workingDir/genes_Mafft_global.fas, which is converted to
	 * genes_Mafft_global.nex and genes_Mafft_global.phy.
	 */
	public void runViaMAFFT(File inFile, String workingDir, String outgroup, boolean isDNA) throws IOException, InterruptedException, URISyntaxException{
		String fastaFile = new ViaMAFFT(this).runGlobal(inFile, workingDir);
		File mafft_fasta = new File(workingDir+"/"+fastaFile);
		File mafft_nexus = new FastaFileParser().toNEXUS(workingDir, mafft_fasta, outgroup, isDNA);
		File mafft_phylip = new FastaFileParser().toPHYLIP(workingDir, mafft_fasta, outgroup);
		fastaFiles.add(mafft_fasta);
		nexusFiles.add(mafft_nexus);
		phylipFiles.add(mafft_phylip);
	}
	
	public void runViaClustalO(File inFile, String workingDir, String outgroup, boolean isDNA) throws IOException, InterruptedException, URISyntaxException{
		String fastaFile = new ViaClustalO(this).run(inFile, workingDir);
		File clustalo_fasta = new File(workingDir+"/"+fastaFile);
		File clustalo_nexus = new FastaFileParser().toNEXUS(workingDir, clustalo_fasta, outgroup, isDNA);
		File clustalo_phylip = new FastaFileParser().toPHYLIP(workingDir, clustalo_fasta, outgroup);
		fastaFiles.add(clustalo_fasta);
		nexusFiles.add(clustalo_nexus);
		phylipFiles.add(clustalo_phylip);
	}
	
	public void runViaClustalW(File inFile, String workingDir, String outgroup, boolean isDNA) throws IOException, InterruptedException, URISyntaxException{
		String fastaFile = new ViaClustalW(this).run(inFile, workingDir);
		File clustalw_fasta = new File(workingDir+"/"+fastaFile);
		File clustalw_nexus = new FastaFileParser().toNEXUS(workingDir, clustalw_fasta, outgroup, isDNA);
		File clustalw_phylip = new FastaFileParser().toPHYLIP(workingDir, clustalw_fasta, outgroup);
		fastaFiles.add(clustalw_fasta);
		nexusFiles.add(clustalw_nexus);
		phylipFiles.add(clustalw_phylip);
	}
	
	/**
	 * Unlike the other runners, isDNA is also handed to the aligner itself, which chooses its
	 * sequence type from it.
	 */
	public void runViaPrank(File inFile, String workingDir, String outgroup, boolean isDNA) throws IOException, InterruptedException, URISyntaxException{
		String fastaFile = new ViaPrank(this).run(inFile, workingDir, isDNA);
		File prank_fasta = new File(workingDir+"/"+fastaFile);
		File prank_nexus = new FastaFileParser().toNEXUS(workingDir, prank_fasta, outgroup, isDNA);
		File prank_phylip = new FastaFileParser().toPHYLIP(workingDir, prank_fasta, outgroup);
		fastaFiles.add(prank_fasta);
		nexusFiles.add(prank_nexus);
		phylipFiles.add(prank_phylip);
	}
	
	/**
	 * Returns the field itself, so a later runVia* call also appends to a list that a caller
	 * already holds.
	 */
	public Vector<File> getFastaFiles(){
		return this.fastaFiles;
	}
	
	public Vector<File> getNexusFiles(){
		return this.nexusFiles;
	}
	
	public Vector<File> getPhylipFiles(){
		return this.phylipFiles;
	}
	
	/**
	 * Receives output lines from the aligner wrappers, each already prefixed with the tool's name.
	 */
	public void reportError(String s){
		this.phyloManager.reportError(s);
	}

}
