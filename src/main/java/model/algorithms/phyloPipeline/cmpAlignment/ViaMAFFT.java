/*
 * Runs MAFFT in global-pair mode on one input file. The command is written into a temporary shell
 * script and run with sh, so the '>' redirect captures MAFFT's standard output as the FASTA
 * alignment. The script and any .dnd file are deleted afterwards, and failure lines go to the
 * AliManager.
 */
package model.algorithms.phyloPipeline.cmpAlignment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Iterator;
import java.util.Vector;

import model.algorithms.phyloPipeline.util.ProcessOutput;
import startUp.Main;

public class ViaMAFFT {
	/**
	 * The constructor replaces this with the same relative path under the directory holding Main's
	 * code source.
	 */
	private String exe = System.getProperty("user.dir")+"/Programs/mafft-portable/mafft-linux32/mafft.bat";
	private AliManager aliManager;
	
	public ViaMAFFT(AliManager aliManager) throws URISyntaxException{
		this.aliManager = aliManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
	    File jarFile = new File(codeSource.getLocation().toURI().getPath());
	    String jarDir = jarFile.getParentFile().getPath();
	    exe = jarDir+"/Programs/mafft-portable/mafft-linux32/mafft.bat";
	}
	
	public String runGlobal(File infile, String workingDir) throws IOException, InterruptedException{
		String outfile = infile.getName().split("\\.")[0]+"_Mafft_global.fas";
		// Both paths are single-quoted so the shell reads each as one word. genes.fasta gives
		// genes_Mafft_global.fas.
		String command = "--globalpair --maxiterate 1000 "+shellQuote(infile.getCanonicalPath())+" >"+shellQuote(workingDir+"/"+outfile);
		runProgram(command, workingDir);
		clearFiles(infile.getName(), workingDir);
		return outfile;
	}
	
	// the command is written to a shell script so that the output redirection works
	private void runProgram(String command, String workingDir) throws IOException, InterruptedException{
		// clearFiles deletes this same path after the run, so the two names must stay in step.
		File sh_file = new File(workingDir+"/cmd_mafft.sh");
		BufferedWriter writer = new BufferedWriter(new FileWriter(sh_file));
		writer.append(shellQuote(exe)+" "+command);
		writer.close();
		// The script path is its own argv element, so exec does not split it on spaces.
		// stderr is merged into stdout, which is reported only on a non-zero exit code
		java.lang.Process p = new ProcessBuilder("sh", sh_file.getCanonicalPath()).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("Mafft: "+l);
			aliManager.reportError("Mafft: "+l);
		}
	}
	
	/**
	 * Wraps s in single quotes and turns each embedded quote into close, escaped quote, reopen.
	 * For example, a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String s){
		return "'"+s.replace("'", "'\\''")+"'";
	}
	
	private void clearFiles(String infile, String workingDir) throws IOException, InterruptedException{
		String name = infile.split("\\.")[0];
		Vector<File> toDelete = new Vector<File>();
		toDelete.add(new File(workingDir+"/"+name+".dnd"));
		toDelete.add(new File(workingDir+"/cmd_mafft.sh"));
		for(Iterator<File> it = toDelete.iterator();it.hasNext();){
			File f = it.next();
			if(f.exists())
				f.delete();
		}
	}
	

}
