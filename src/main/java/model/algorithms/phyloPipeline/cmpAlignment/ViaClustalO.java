/*
 * Runs the clustalo executable on one input file, writing a FASTA alignment into the working
 * directory, then deletes a matching .dnd file. Failure lines are sent to the AliManager given at
 * construction.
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

public class ViaClustalO {
	/**
	 * The constructor replaces this with Programs/clustalo beside the directory holding Main's
	 * code. For example, a jar at app/tool.jar gives app/Programs/clustalo.
	 */
	private String exe = System.getProperty("user.dir")+"/Programs/clustalo";
	private AliManager aliManager;
	
	public ViaClustalO(AliManager aliManager) throws URISyntaxException{
		this.aliManager = aliManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
	    File jarFile = new File(codeSource.getLocation().toURI().getPath());
	    String jarDir = jarFile.getParentFile().getPath();
	    exe = jarDir+"/Programs/clustalo";
	}
	
	public String run(File inFile, String workingDir) throws IOException, InterruptedException{
		// For genes.fasta the output is genes_ClustalO.fas. --force lets clustalo overwrite an
		// existing file of that name.
		String outfile = inFile.getName().split("\\.")[0]+"_ClustalO.fas";
		String[] command = {exe, "-i", inFile.getAbsolutePath(), "-o", workingDir+"/"+outfile, "--force"};
		runProgram(command);
		clearFiles(inFile.getName(), workingDir);
		return outfile;
	}
	
	private void runProgram(String[] command) throws IOException, InterruptedException{
		// Each path is one argument, so spaces in it are kept.
		// stderr is merged into stdout, which is reported only on a non-zero exit code
		java.lang.Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("ClustalO: "+l);
			aliManager.reportError("ClustalO: "+l);
		}
	}
	
	private void clearFiles(String infile, String workingDir) throws IOException, InterruptedException{
		// Deletes only workingDir/<name>.dnd, where name is the input's file name up to its first
		// dot.
		String name = infile.split("\\.")[0];
		Vector<File> toDelete = new Vector<File>();
		toDelete.add(new File(workingDir+"/"+name+".dnd"));
		for(Iterator<File> it = toDelete.iterator();it.hasNext();){
			File f = it.next();
			if(f.exists())
				f.delete();
		}
	}

}
