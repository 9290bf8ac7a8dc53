/*
 * Builds phylogenetic trees by running the bundled RAxML executable on an alignment a requested
 * number of times, tagging the runs AI0, AI1 and so on and giving each run fresh random seeds.
 * Unlike the PhyML path, all runs finish before any output is gathered. The bipartition trees of
 * every run are then appended to one trees file in workingDir, and only after that are the per-run
 * output files deleted. The outgroup is passed to RAxML as a flag rather than written into the
 * alignment, and error lines from each run go to the console and the TreeManager.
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
import java.util.Iterator;
import java.util.Vector;

import model.algorithms.phyloPipeline.util.ProcessOutput;
import startUp.Main;

public class ViaRAxML_Fast {

	/**
	 * Default path under the current working directory; the constructor always replaces it with
	 * the same path under the folder of the jar that Main was loaded from.
	 */
	private String exe = System.getProperty("user.dir") + "/Programs/raxmlHPC-PTHREADS-SSE3";
	private TreeManager treeManager;

	public ViaRAxML_Fast(TreeManager treeManager) throws URISyntaxException {
		this.treeManager = treeManager;
		CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
		File jarFile = new File(codeSource.getLocation().toURI().getPath());
		String jarDir = jarFile.getParentFile().getPath();
		exe = jarDir + "/Programs/raxmlHPC-PTHREADS-SSE3";
	}

	/**
	 * Each pass gets its own -n run name, so its outputs don't overwrite those of the previous
	 * pass; with numOfTrees 2, RAxML_bipartitions.AI0 and RAxML_bipartitions.AI1 are both
	 * collected later.
	 */
	public TreeObject run(File infile, String workingDir, int numOfTrees, int numOfThreads, String outgroup, boolean isDNA)
			throws IOException, InterruptedException {

		String outfile = infile.getName().split("\\.")[0] + "_RAxML.trees";

		for (int i = 0; i < numOfTrees; i++) {
			// The two seeds are drawn independently as five-digit strings turned into ints, so
			// leading zeros shrink them; for example, 00412 becomes 412.
			runProgram(new Vector<String>(Arrays.asList(exe, "-T", "" + numOfThreads, "-f", "a", "-x", "" + genRandomSeed(5), "-p" + genRandomSeed(5), "-#", "autoMRE", "-s",
					infile.getCanonicalPath(), "-n", "AI" + i, "-w", workingDir)), outgroup, isDNA);
		}
		// Must run before clearFiles, which deletes the bipartitions files read here.
		collectNewickStrings(infile.getName(), outfile, workingDir, numOfTrees);
		clearFiles(infile.getName(), workingDir, numOfTrees);

		return new TreeObject(new File(workingDir + "/" + outfile));
	}

	/**
	 * Appends the outgroup and model options to the caller's vector; an empty outgroup name means
	 * no -o flag is sent at all.
	 */
	private void runProgram(Vector<String> command, String outgroup, boolean isDNA) throws IOException, InterruptedException {
		if(!outgroup.isEmpty())
			command.addAll(Arrays.asList("-o", outgroup));
		
		if(isDNA) 
			command.addAll(Arrays.asList("-m", "GTRGAMMA"));
		else 
			command.addAll(Arrays.asList("-m", "PROTGAMMAWAG"));
			
		// Each path is one argument, so spaces in it are kept.
		// stderr is merged into stdout, which is reported only on a non-zero exit code
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		for(String l: ProcessOutput.getErrorLines(p)){
			System.out.println("RAxML: "+l);
			treeManager.reportError("RAxML: "+l);
		}
	}

	private void clearFiles(String infile, String workingDir, int numOfTrees) throws IOException, InterruptedException {
		String name = infile.split("\\.")[0];
		Vector<File> toDelete = new Vector<File>();
		// Relative path, so it resolves against the process's current directory, not workingDir.
		toDelete.add(new File(name + ".phy.reduced"));

		// Covers the AI, FI and ST suffixes for every run index, 13 files per index; the combined
		// RAxML_bipartitions.<base>.trees file is not in this list and stays.
		for (int i = 0; i < numOfTrees; i++) {
			toDelete.add(new File(workingDir + "/RAxML_bestTree.AI" + i));
			toDelete.add(new File(workingDir + "/RAxML_bestTree.FI" + i));
			toDelete.add(new File(workingDir + "/RAxML_info.AI" + i));
			toDelete.add(new File(workingDir + "/RAxML_info.FI" + i));
			toDelete.add(new File(workingDir + "/RAxML_info.ST" + i));
			toDelete.add(new File(workingDir + "/RAxML_log.AI" + i));
			toDelete.add(new File(workingDir + "/RAxML_log.FI" + i));
			toDelete.add(new File(workingDir + "/RAxML_parsimonyTree.ST" + i));
			toDelete.add(new File(workingDir + "/RAxML_result.AI" + i));
			toDelete.add(new File(workingDir + "/RAxML_result.FI" + i));
			toDelete.add(new File(workingDir + "/RAxML_bipartitions.AI" + i));
			toDelete.add(new File(workingDir + "/RAxML_bipartitionsBranchLabels.AI" + i));
			toDelete.add(new File(workingDir + "/RAxML_bootstrap.AI" + i));
		}

		for (Iterator<File> it = toDelete.iterator(); it.hasNext();) {
			File f = it.next();
			if (f.exists())
				f.delete();
		}
	}

	private void collectNewickStrings(String infile, String outfile, String workingDir, int numOfTrees) throws IOException, InterruptedException {
		String name = infile.split("\\.")[0];
		Vector<File> resultFiles = new Vector<File>();

		// A combined file under the input's base name is read first if present, then each run's
		// file in index order; every line is kept, with no removal of duplicates.
		resultFiles.add(new File(workingDir + "/RAxML_bipartitions." + name + ".trees"));
		for (int i = 0; i < numOfTrees; i++) {
			resultFiles.add(new File(workingDir + "/RAxML_bipartitions.AI" + i));
		}

		String newick_strings = "";
		BufferedReader buffReader;
		String l;
		for (File f : resultFiles) {
			if (f.exists()) {
				buffReader = new BufferedReader(new FileReader(f));
				while ((l = buffReader.readLine()) != null) {
						newick_strings = newick_strings.concat(l + "\n");
				}
				buffReader.close();
			}
		}

		// Opened for appending, so trees from earlier calls that wrote the same name stay ahead of
		// these.
		BufferedWriter writer = new BufferedWriter(new FileWriter(workingDir + "/" + outfile, true));
		writer.append(newick_strings);
		writer.close();
	}

	/**
	 * Builds a decimal number digit by digit. Rounding a value in [0,10) gives 0 to 10, and 10 is
	 * folded into 9, so 9 comes up about 15% of the time and 0 about 5%. With length 5 the result
	 * is 0 to 99999. Lengths up to 9 always fit in an int, while a 10-digit string above
	 * 2147483647 makes parseInt throw NumberFormatException.
	 */
	public int genRandomSeed(int length) {
		String seed = "";
		for (int i = 0; i < length; i++) {
			int r = (int) (Math.round(Math.random() * 10));
			r = (r == 10) ? 9 : r;
			seed = seed.concat(r + "");
		}
		return Integer.parseInt(seed);
	}
}
