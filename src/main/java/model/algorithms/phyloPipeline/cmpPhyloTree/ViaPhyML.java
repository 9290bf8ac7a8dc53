/*
 * Builds phylogenetic trees by running the PhyML executable from the Programs folder beside the
 * application jar, repeating the run a requested number of times on one alignment file. Before the
 * runs, an optional outgroup is marked inside the alignment file itself. After each run, the tree
 * file PhyML wrote is read, the mark is taken back out of the Newick lines, and the lines are
 * appended to one trees file. The run's output files are then deleted so the next pass starts
 * clean. The trees file is returned wrapped in a TreeObject, and error lines from PhyML go to the
 * console and the TreeManager.
 */
package model.algorithms.phyloPipeline.cmpPhyloTree;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import model.algorithms.phyloPipeline.util.ProcessOutput;
import startUp.Main;

public class ViaPhyML {

	/**
	 * Default path under the current working directory; the constructor always replaces it with
	 * the same relative path under the jar's folder.
	 */
	private String exe = System.getProperty("user.dir") + "/Programs/PhyML-3.1_linux32";
	private String jarDir;
	private TreeManager treeManager;

	/**
	 * Resolves the folder holding the jar or class directory that Main was loaded from, so the
	 * bundled Programs folder is found wherever the application is started; toURI throws
	 * URISyntaxException if that location is not a valid URI.
	 */
	public ViaPhyML(TreeManager treeManager) throws URISyntaxException {
		this.treeManager = treeManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
		File jarFile = new File(codeSource.getLocation().toURI().getPath());
		this.jarDir = jarFile.getParentFile().getPath();
		exe = jarDir + "/Programs/PhyML-3.1_linux32";
	}

	/**
	 * When an outgroup is given, the input file is changed in place. The output name is the input
	 * name up to its first dot, so "sample.aln.phy" gives "sample_PhyML.trees" in workingDir; that
	 * file is opened for appending, so trees from earlier calls with the same name are kept.
	 */
	public TreeObject run(File infile, String workingDir, int numOfTrees, String outgroup, boolean isDNA)
			throws IOException, InterruptedException {
		if(!outgroup.isEmpty())
			modifyAliFile(infile, outgroup);
		
		String outfile = infile.getName().split("\\.")[0] + "_PhyML.trees";
		for (int i = 0; i < numOfTrees; i++) {
			runProgram(new Vector<String>(Arrays.asList(exe, "-i", infile.getCanonicalPath(), "-b", "-2")), isDNA);
			// Collecting must come before clearing, because clearFiles deletes the very tree file
			// collectNewickStrings reads; clearing on every pass also stops a later pass from
			// rereading a stale tree.
			collectNewickStrings(infile.getName(), outfile, workingDir, numOfTrees, outgroup);
			clearFiles(infile.getName(), workingDir, numOfTrees);
		}
		return new TreeObject(new File(workingDir + "/" + outfile));
	}

	// marks the outgroup in the alignment file with a trailing "*"
	private void modifyAliFile(File infile, String outgroup) throws IOException {
		// Reads the whole file into memory, then writes it back over the same path with every line
		// kept and a newline after each, so "Homo\tACGT" becomes "Homo*\tACGT".
		BufferedReader buffReader = new BufferedReader(new FileReader(infile));
		String l;
		String new_content = "";
		while((l = buffReader.readLine()) != null) {
			// Only the outgroup's own name, at the start of its line, gets the mark.
			if (l.startsWith(outgroup + "\t"))
				l = outgroup + "*" + l.substring(outgroup.length());
			new_content = new_content.concat(l + "\n");
		}
		buffReader.close();
		BufferedWriter writer = new BufferedWriter(new FileWriter(infile.getCanonicalPath()));
		writer.append(new_content);
		writer.close();
	}

	/**
	 * Adds the sequence type flag to the caller's vector before launching: nt for DNA, aa
	 * otherwise.
	 */
	private void runProgram(Vector<String> command, boolean isDNA) throws IOException, InterruptedException {

		if(isDNA)
			command.addAll(Arrays.asList("-d", "nt"));
		else
			command.addAll(Arrays.asList("-d", "aa"));
		
		// Each path is one argument, so spaces in it are kept.
		// stderr is merged into stdout, which is reported only on a non-zero exit code
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("PhyML: "+l);
			treeManager.reportError("PhyML: "+l);
		}
	}

	private void clearFiles(String infile, String workingDir, int numOfTrees) throws IOException, InterruptedException {
		// The paths below assume the input was named <base>.phy, because PhyML names its outputs
		// after the full input file name.
		String name = infile.split("\\.")[0];
		Vector<File> toDelete = new Vector<File>();
		// This path is relative, so it resolves against the process's current directory rather
		// than workingDir.
		toDelete.add(new File(name + ".phy.reduced"));

		toDelete.add(new File(workingDir + "/" + name + ".phy_phyml_stats.txt"));
		toDelete.add(new File(workingDir + "/" + name + ".phy_phyml_boot_trees.txt"));
		toDelete.add(new File(workingDir + "/" + name + ".phy_phyml_boot_stats.txt"));
		toDelete.add(new File(workingDir + "/" + name + ".phy_phyml_tree.txt"));
		toDelete.add(new File(workingDir + "/" + name + ".annotated.tree"));

		for (Iterator<File> it = toDelete.iterator(); it.hasNext();) {
			File f = it.next();
			// Missing files are skipped, and a failed delete leaves the file in place without
			// raising an error.
			if (f.exists())
				f.delete();
		}
	}

	private void collectNewickStrings(String infile, String outfile, String workingDir, int numOfTrees, String outgroup) throws IOException, InterruptedException {
		String name = infile.split("\\.")[0];
		Vector<File> resultFiles = new Vector<File>();

		// Only the ML tree file is read; if it is absent, nothing is appended.
		resultFiles.add(new File(workingDir + "/" + name + ".phy_phyml_tree.txt"));

		String newick_strings = "";
		BufferedReader buffReader;
		String l;
		// Removes repeated lines within this one call only, so identical trees from different
		// passes of run are all written.
		HashSet<String> compStrings = new HashSet<String>();
		for (File f : resultFiles) {
			if (f.exists()) {
				buffReader = new BufferedReader(new FileReader(f));
				while ((l = buffReader.readLine()) != null) {
					String newickString = l + "\n";
					//reintroduce the outgroup name						
					newickString = newickString.replaceAll(outgroup + "\\*", outgroup);
					
					if(!compStrings.contains(newickString)){
						compStrings.add(newickString);
						newick_strings = newick_strings.concat(newickString);
					}
				}
				buffReader.close();
			}
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(workingDir + "/" + outfile, true));
		writer.append(newick_strings);
		writer.close();
	}
}
