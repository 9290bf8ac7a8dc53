package model.algorithms.phyloPipeline.cmpAlignment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Iterator;
import java.util.Vector;

import startUp.Main;

/**
 * Runs Clustal Omega on inFile and writes aligned FASTA into workingDir.
 */
public class ViaClustalO {
	private String exe = System.getProperty("user.dir")+"/Programs/clustalo";
	private AliManager aliManager;
	
	public ViaClustalO(AliManager aliManager) throws URISyntaxException{
		this.aliManager = aliManager;
		// The binary is looked up under Programs next to the jar or class directory holding Main.
		// This replaces the user.dir default set on the field.
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
	    File jarFile = new File(codeSource.getLocation().toURI().getPath());
	    String jarDir = jarFile.getParentFile().getPath();
	    exe = jarDir+"/Programs/clustalo";
	}
	
	public String run(File inFile, String workingDir) throws IOException, InterruptedException{
		String outfile = inFile.getName().split("\\.")[0]+"_ClustalO.fas";
		// --force lets clustalo overwrite an existing output file.
		String command = "-i "+inFile.getAbsolutePath()+" -o "+workingDir+"/"+outfile+" --force";
		runProgram(command);
		// Removes any guide tree in workingDir named after the input.
		clearFiles(inFile.getName(), workingDir);
		return outfile;
	}
	
	private void runProgram(String command) throws IOException, InterruptedException{
		// Output is read while the program runs (stderr merged into stdout), so a full pipe
		// cannot stall it; it is reported only on a non-zero exit code.
		java.lang.Process p = new ProcessBuilder((exe+" "+command).split("\\s+")).redirectErrorStream(true).start();
		Vector<String> lines = new Vector<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while((line = reader.readLine())!=null)
			lines.add(line);
		p.waitFor();
		if(p.exitValue()!=0){
			for(String l: lines){
				System.out.println("ClustalO: "+l);
				aliManager.reportError("ClustalO: "+l);
			}
		}
	}
	
	private void clearFiles(String infile, String workingDir) throws IOException, InterruptedException{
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
