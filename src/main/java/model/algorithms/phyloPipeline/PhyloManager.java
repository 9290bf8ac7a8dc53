/*
 * Runs a two-stage pipeline over a FASTA input: it fixes the sequence type, recreates a Tmp
 * directory beside the code location of Main, and builds a multiple alignment with the chosen tool
 * through AliManager. That manager and a FileObject then go to TreeManager to infer trees, which
 * are collected as bracket strings. A failure at the directory, alignment or tree stage returns
 * the collected error text instead of trees. Both managers receive this instance, so reportError
 * can add to the same text during a run.
 */
package model.algorithms.phyloPipeline;

import java.io.File;
import java.io.IOException;
import java.security.CodeSource;
import java.util.Hashtable;
import java.util.Vector;

import model.algorithms.phyloPipeline.cmpAlignment.AliManager;
import model.algorithms.phyloPipeline.cmpPhyloTree.TreeManager;
import model.algorithms.phyloPipeline.cmpPhyloTree.TreeObject;
import model.algorithms.phyloPipeline.util.FastaFile;
import model.algorithms.phyloPipeline.util.FileObject;
import model.util.graph.MyPhyloTree;

import startUp.Main;

/**
 * The PipelineManger coordinates between the Computation of the multiple
 * alignment and the Computation of the phylogenetic Tree.
 */

public class PhyloManager {

	/**
	 * Error text for the current run, reset to empty at the start of run; it is null until run has
	 * been called once, so reportError needs run to have begun first.
	 */
	private String err;

	public static enum SeqType {
		AUTO, DNA, PROTEIN
	}

	public static enum MAComputation {
		ClustalO, ClustalW, PRANK, MAFFT
	}

	public static enum TreeComputation {
		RAxML, PhyML, MrBayes
	}
	
	/**
	 * Executes the pipeline with given parameters. 
	 * 
	 * @param fastaFile 
	 * @param maCmp
	 * @param treeCmp
	 * @param outgroup
	 * @param seqType
	 * @param cores
	 * @return String-Vector if trees were computed or error-text.
	 */
	public Object run(FastaFile fastaFile, MAComputation maCmp,	TreeComputation treeCmp, String outgroup, 
			SeqType seqType, int cores) {
		
		// Set DNA or Protein sequence
		switch (seqType) {
			case AUTO:	fastaFile.checkSequenceType(); break;
			case DNA:	fastaFile.setDNA(true); break;
			case PROTEIN: fastaFile.setDNA(false); break;
		}
		
		// Read after the switch so that AUTO uses the type the file check detected.
		boolean isDNA= fastaFile.isDNA();
		
		err="";
		
		// Create working directory
		String workingDir;
		try {
			CodeSource codeSource = Main.class.getProtectionDomain()
					.getCodeSource();
			File jarFile = new File(codeSource.getLocation().toURI().getPath());

			String jarDir = jarFile.getParentFile().getPath();

			workingDir = jarDir + "/Tmp";

			File dir = new File(workingDir);
			// Children are deleted first because File.delete removes only empty directories; mkdir
			// then yields a fresh, empty working directory.
			if (dir.exists()) {
				for (File child : dir.listFiles())
					child.delete();
				dir.delete();
			}

			dir.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
			err= err.concat("ERROR - can not create working directory!\n");
			return err;
		}
		
		// Create FileObject in working directory
		
		File inFile = fastaFile.getFile();
		
		FileObject fileObject = null;
		// If this throws, fileObject stays null and the run still continues to the alignment step
		// with it.
		try {
			
			fileObject = new FileObject(inFile, workingDir, outgroup);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Compute multiple alignment
		AliManager aliManager = new AliManager(this);
		try {
			switch (maCmp) {
			case ClustalO:
				aliManager.runViaClustalO(inFile, workingDir, outgroup, isDNA);
				break;
			case ClustalW:
				aliManager.runViaClustalW(inFile, workingDir, outgroup, isDNA);
				break;
			case PRANK:
				aliManager.runViaPrank(inFile, workingDir, outgroup, isDNA);
				break;
			case MAFFT:
				aliManager.runViaMAFFT(inFile, workingDir, outgroup, isDNA);
				break;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			err= err.concat("ERROR - multiple alignment could not be computed!\n");
			return err;
		}
		
		// Compute phylogentic tree
		TreeManager treeManager = new TreeManager(aliManager, workingDir,
				fileObject, cores, this);

		try {
			switch (treeCmp) {
			case RAxML:
				treeManager.run_RAxML(isDNA);
				break;
			case PhyML:
				treeManager.run_PhyMl(isDNA);
				break;
			case MrBayes:
				treeManager.run_MrBAYES();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			err= err.concat("ERROR - phylogenetic tree could not be computed!\n");
			return err;
		}
		
		// Extract trees from TreeObject-Set
		Vector<String> newickStrings= new Vector<String>();
		// Only the keys of each table are used, so the order of the result follows the iteration
		// order of the set and of each Hashtable.
		for(Hashtable<MyPhyloTree, Vector<TreeObject>> treeToObjects: treeManager.getTreeToObjectsSet())
			for(MyPhyloTree t: treeToObjects.keySet())
				newickStrings.add(t.toMyBracketString());
		
		// Delete working directory
		{
			// This cleanup runs only on the success path; the early error returns leave the
			// working directory in place.
			File dir = new File(workingDir);
			if (dir.exists()) {
				for (File child : dir.listFiles())
					child.delete();
				dir.delete();
			}
			return newickStrings;
		}
	}
	
	/**
	 * Each message gets its own line, so several reports stay separate in the returned text.
	 */
	public void reportError(String s)
	{
		err= err.concat(s+"\n");
	}
}
