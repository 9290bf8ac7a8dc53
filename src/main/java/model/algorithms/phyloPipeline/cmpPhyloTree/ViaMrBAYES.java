package model.algorithms.phyloPipeline.cmpPhyloTree;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import model.algorithms.phyloPipeline.util.ProcessOutput;
import startUp.Main;

/**
 * Runs MrBayes on a NEXUS file through a shell script and reads back the 50% majority-rule
 * consensus tree.
 */
public class ViaMrBAYES {

	/*
	 * mrBAYES exe file
	 */
	private String exe = System.getProperty("user.dir") + "/Programs/mb";
	private String jarDir;

	private TreeManager treeManager;

	/**
	 * Prepares the program execution of MrBAYES and provides the path to the jar file
	 * @throws URISyntaxException 
	 */
	public ViaMrBAYES(TreeManager treeManager) throws URISyntaxException {
		this.treeManager = treeManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();

		File jarFile = new File(codeSource.getLocation().toURI().getPath());

		this.jarDir = jarFile.getParentFile().getPath();
		// Replaces the user.dir default so mb is looked for next to the jar or class directory.
		this.exe = this.jarDir + "/Programs/mb";
	}


	/**
	 * 
	 * @param infile
	 * @param workingDir
	 * @param numOfTrees
	 * @param numOfThreads
	 * @param outgroup
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public TreeObject run(File infile, String workingDir, int numOfTrees, int numOfThreads, String outgroup) 
			throws IOException, InterruptedException {

		/*
		 * set the output files for MrBAYES
		 */
		String outfile = (infile.getName().split("\\."))[0] + "_MrBAYES.trees";

		File logFile = new File(workingDir + "/logFile.txt");

		File cmdFile = new File(workingDir + "/cmdFile.txt");

		for (int i=0; i < numOfTrees; i++) {
			// cmdFile, logFile and the script have fixed names in workingDir, so only one run per
			// directory at a time. clearFiles deletes cmdFile after each run, so it is written anew.
			this.fillCmdFile(cmdFile, infile, outgroup);

			// Runtime.exec does no shell redirection, so stdin and stdout redirection only work
			// because runProgram runs the command through sh. The paths are quoted for sh.
			String command = "< " + shellQuote(cmdFile.getCanonicalPath()) + " > " +   shellQuote(logFile.getCanonicalPath()) ;

			/*
			 * run mrBayes
			 */
			this.runProgram(command,workingDir);

			/*
			 * collect Newick strings
			 */
			this.collectNewickStrings(infile.getName(),outfile, workingDir,numOfTrees);

			/*
			 * clear files 
			 */
			this.clearFiles(infile.getName(),workingDir,numOfTrees);
		}

		// Reads the first line of outfile. Its name is the input name up to the first dot:
		// gene1.nex gives gene1_MrBAYES.trees.
		return new TreeObject(new File(workingDir + "/" + outfile));
	}


	/**
	 * 
	 * @param command
	 * @param workingDir
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void runProgram(String command, String workingDir) throws IOException, InterruptedException {

		File sh_file = new File(workingDir + "/cmd_MrBAYES.sh");
		BufferedWriter writer = new BufferedWriter(new FileWriter(sh_file));
		writer.append(shellQuote(this.exe) + " " + command);
		writer.close();

		// stderr is merged into stdout, which is reported only on a non-zero exit code
		Process p = new ProcessBuilder("sh", sh_file.getCanonicalPath()).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("MrBAYES: "+l);
			this.treeManager.reportError("MrBAYES: "+l);
		}
	}

	/**
	 * Wraps s in single quotes for sh and turns each embedded quote into '\''.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * 
	 * @param f
	 * @param infile
	 * @param outgroup
	 * @throws IOException
	 */
	private void fillCmdFile(File f, File infile, String outgroup) throws IOException {
		String commands = "";
		// autoclose and nowarn keep MrBayes from prompting, which would stall a batch run.
		commands = commands.concat("set autoclose=yes nowarn=yes\n");
		// Quoted, so MrBayes takes a path with spaces as one file name.
		commands = commands.concat("execute \""+infile.getCanonicalPath()+"\"\n");
		// An empty outgroup leaves MrBayes's own outgroup choice.
		if (!outgroup.isEmpty()) {
		    commands = commands.concat("outgroup " + outgroup + "\n");
		}
		commands = commands.concat("lset nst=6 rates=gamma\n");
		commands = commands.concat("mcmc ngen=10000 savebrlens=yes\n");
		// sumt writes the .nex.con.tre file that collectNewickStrings parses. quit lets the
		// process exit so waitFor returns.
		commands = commands.concat("sump \n");
		commands = commands.concat("sumt burnin=250 \n");
		commands = commands.concat("quit\n");

		BufferedWriter writer = new BufferedWriter(new FileWriter(f));
		writer.append(commands);
		writer.close();
	}

	/**
	 * clears all generated files that are no longer needed
	 * @param infile
	 * @param workingDir
	 * @param numOfTrees
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void clearFiles(String infile, String workingDir, int numOfTrees) throws IOException, InterruptedException {

		// The file names below are rebuilt as prefix + ".nex." + suffix, so they match only for an
		// input named <prefix>.nex with no other dot.
		String name = infile.split("\\.")[0];

		Vector<File> toDelete = new Vector<File>();
		toDelete.add(new File(name+".phy.reduced"));
		toDelete.add(new File(workingDir+"/"+name+".nex.con.tre"));
		toDelete.add(new File(workingDir+"/"+name+".nex.lstat"));
		toDelete.add(new File(workingDir+"/"+name+".nex.mcmc"));
		toDelete.add(new File(workingDir+"/"+name+".nex.parts"));
		toDelete.add(new File(workingDir+"/"+name+".nex.pstat"));
		toDelete.add(new File(workingDir+"/"+name+".nex.trprobs"));
		toDelete.add(new File(workingDir+"/"+name+".nex.tstat"));
		toDelete.add(new File(workingDir+"/"+name+".nex.vstat"));
		toDelete.add(new File(workingDir+"/"+name+".nex.run1.p"));
		toDelete.add(new File(workingDir+"/"+name+".nex.run2.p"));
		toDelete.add(new File(workingDir+"/"+name+".nex.run1.t"));
		toDelete.add(new File(workingDir+"/"+name+".nex.run2.t"));
		toDelete.add(new File(workingDir+"/cmdFile.txt"));
		toDelete.add(new File(workingDir+"/logFile.txt"));
		toDelete.add(new File(workingDir+"/cmd_MrBAYES.sh"));

		Iterator<File> it = toDelete.iterator();
		while (it.hasNext()) {
			File f = it.next();
			// Missing files are skipped, and the result of delete is ignored.
			if(f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * 
	 * @param infile
	 * @param outfile
	 * @param workingDir
	 * @param numOfTrees
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void collectNewickStrings(String infile, String outfile, String workingDir, int numOfTrees) 
			throws IOException, InterruptedException {
		// Same name rule as clearFiles: gene1.nex gives gene1.nex.con.tre.
		String conFile_name = infile.split("\\.")[0] + ".nex.con.tre";
		File conFile = new File(workingDir + "/" + conFile_name);

		String newick_string = "";

		BufferedReader reader = new BufferedReader(new FileReader(conFile));
		String line;

		boolean mapTaxa = false;
		Hashtable<String,String> idToTaxon = new Hashtable<String, String>();
		while ((line = reader.readLine()) != null) {

			// A lone ";" closes the translate block and is not mapped; "  4 T3;" is its last
			// mapping and closes it below.
			if (mapTaxa == true && !line.trim().equals(";")) {
				// Translate lines begin with whitespace. "  1 Homo_sapiens," splits to ["", "1",
				// "Homo_sapiens,"], so the id is content[1] and the taxon content[2].
				String[] content = line.split("\\s+");
				String taxon = content[2];
				if(taxon.charAt(taxon.length()-1) == ',' || taxon.charAt(taxon.length()-1) == ';') {
					taxon = taxon.substring(0, taxon.length()-1);
				}
				idToTaxon.put(content[1],taxon);
			}

			if(line.contains(";")) {
				mapTaxa = false;
			}

			if(line.contains("tree con_50_majrule")) {
				String[] content = line.split("\\s+");
				// The tree is the last whitespace-separated token of the line.
				newick_string = content[content.length-1];
				// Drops bracketed annotations: "(1[&prob=1],2)" becomes "(1,2)".
				newick_string = newick_string.replaceAll("\\[[^\\]]*\\]", "");
				for (String id : idToTaxon.keySet()) {
					// Ids are replaced only after "(" or ",": with 1->A, 2->B, 3->C, "(1,(2,3))"
					// becomes "(A,(B,C))"; a following digit means a longer id, so "2" leaves "20" alone.
					newick_string = newick_string.replaceAll("\\(" + id + "(?![0-9])", "\\(" + idToTaxon.get(id));
					newick_string = newick_string.replaceAll("," + id + "(?![0-9])", "," + idToTaxon.get(id));
				}
			}

			// Set after the checks above, so the "translate" header line is never parsed as a
			// mapping.
			if(line.contains("translate")) mapTaxa = true;
		}
		reader.close();

		// Opened in append mode, so the tree is added on its own line after whatever outfile
		// already holds.
		BufferedWriter writer = new BufferedWriter(new FileWriter(workingDir +"/"+ outfile,true));
		writer.append(newick_string + "\n");
		writer.close();

	}
}
