/*
 * Runs the clustalw2 executable on one input file to produce a FASTA alignment in the working
 * directory, then deletes any .dnd file of the input's base name. Failure lines are passed to the
 * AliManager.
 */
package model.algorithms.phyloPipeline.cmpAlignment;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Iterator;
import java.util.Vector;

import model.algorithms.phyloPipeline.util.ProcessOutput;
import startUp.Main;

public class ViaClustalW {
	/**
	 * The constructor swaps this for Programs/clustalw2 beside the directory that holds Main's
	 * code source.
	 */
	private String exe = System.getProperty("user.dir")+"/Programs/clustalw2";
	private AliManager aliManager;
	
	public ViaClustalW(AliManager aliManager) throws URISyntaxException{
		this.aliManager = aliManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
	    File jarFile = new File(codeSource.getLocation().toURI().getPath());
	    String jarDir = jarFile.getParentFile().getPath();
	    exe = jarDir+"/Programs/clustalw2";
	}
	
	public String run(File infile, String workingDir) throws IOException, InterruptedException{
		// genes.fasta yields genes_ClustalW.fas, written under workingDir.
		String outfile = infile.getName().split("\\.")[0]+"_ClustalW.fas";
		// Each path is one argument, so spaces in it are kept.
		String[] command = {exe, "-ALIGN", "-OUTPUT=FASTA", "-INFILE="+infile.getAbsolutePath(), "-OUTFILE="+workingDir+"/"+outfile};
		runProgram(command);
		clearFiles(infile, workingDir);
		return outfile;
	}
	
	private void runProgram(String[] command) throws IOException, InterruptedException{
		// stderr is merged into stdout, which is reported only on a non-zero exit code
		java.lang.Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("ClustalW: "+l);
			aliManager.reportError("ClustalW: "+l);
		}
	}

	/**
	 * Checks both workingDir and the input's own directory for <name>.dnd, and deletes each only
	 * if it exists, so a missing file is not an error. getCanonicalPath can throw IOException, and
	 * getParentFile returns null for a bare relative name.
	 */
	private void clearFiles(File infile, String workingDir) throws IOException, InterruptedException{
		String name = infile.getName().split("\\.")[0];
		Vector<File> toDelete = new Vector<File>();
		toDelete.add(new File(workingDir+"/"+name+".dnd"));
		toDelete.add(new File(infile.getParentFile().getCanonicalPath()+"/"+name+".dnd"));
		for(Iterator<File> it = toDelete.iterator();it.hasNext();){
			File f = it.next();
			if(f.exists())
				f.delete();
		}
	}
	
}
