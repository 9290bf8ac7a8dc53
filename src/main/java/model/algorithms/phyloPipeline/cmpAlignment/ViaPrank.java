/*
 * Runs prank on one input file as DNA or protein, producing a FASTA alignment in the working
 * directory under a fixed name. After the run it deletes prank's side files and renames the
 * output. It returns the name that AliManager joins with workingDir. Failure lines go to the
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

public class ViaPrank {
	/**
	 * Overwritten in the constructor with Programs/prank next to the directory holding Main's code
	 * source.
	 */
	private String exe = System.getProperty("user.dir")+"/Programs/prank";
	private AliManager aliManager;
	
	public ViaPrank(AliManager aliManager) throws URISyntaxException{
		this.aliManager = aliManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
	    File jarFile = new File(codeSource.getLocation().toURI().getPath());
	    String jarDir = jarFile.getParentFile().getPath();
	    exe = jarDir+"/Programs/prank";
	}
	
	public String run(File infile, String workingDir, boolean isDNA) throws IOException, InterruptedException{
		// This is the base name without extension. genes.fasta gives genes_Prank, which prank
		// turns into genes_Prank.1.fas and the rename below turns into genes_Prank.fas.
		String outfile = infile.getName().split("\\.")[0]+"_Prank";
		String[] command;
		// The two commands differ only in -protein versus -DNA. Each path is one argument, so
		// spaces in it are kept.
		if(!isDNA)
			command = new String[]{exe, "-protein", "-f=8", "-d="+infile.getAbsolutePath(), "-o="+workingDir+"/"+outfile, "-quiet", "+F", "-once", "-notree", "-noxml"};
		else
			command = new String[]{exe, "-DNA", "-f=8", "-d="+infile.getAbsolutePath(), "-o="+workingDir+"/"+outfile, "-quiet", "+F", "-once", "-notree", "-noxml"};
		runProgram(command);
		clearFiles(infile.getName(), workingDir);
		// prank appends ".1.fas"; rename to the plain ".fas" name
		File prank_file = new File(workingDir+"/"+outfile+".1.fas");
		prank_file.renameTo(new File(workingDir+"/"+outfile+".fas"));
		return outfile+".fas";
	}
	
	private void runProgram(String[] command) throws IOException, InterruptedException{
		// stderr is merged into stdout, which is reported only on a non-zero exit code
		java.lang.Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("Prank: "+l);
			aliManager.reportError("Prank: "+l);
		}
	}

	private void clearFiles(String infile, String workingDir) throws IOException, InterruptedException{
		// Removes workingDir/<name>.1.dnd and <name>.1.xml, where name comes from the input file
		// rather than the _Prank output. For genes.fasta these are genes.1.dnd and genes.1.xml.
		String name = infile.split("\\.")[0];
		Vector<File> toDelete = new Vector<File>();
		toDelete.add(new File(workingDir+"/"+name+".1.dnd"));
		toDelete.add(new File(workingDir+"/"+name+".1.xml"));
		for(Iterator<File> it = toDelete.iterator();it.hasNext();){
			File f = it.next();
			if(f.exists())
				f.delete();
		}
	}

}
