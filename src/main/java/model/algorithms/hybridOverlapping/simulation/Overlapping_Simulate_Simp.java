/*
 * Runs the hybridization computation on every file of three fixed data-set folders in turn, one
 * file per call to multiTestData. Each file's first two lines become the two input trees, and a
 * HybridManager on one core computes the networks. For each file it prints a timestamp, the path
 * on standard output and standard error, and the reticulation number, network count, runtime,
 * cluster count, largest computed number and recursive-call count.
 */
package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.util.graph.MyPhyloTree;

/**
 * Runs our algorithm on every test file of the synthetic overlapping data sets
 * and prints the outcome of each run, e.g. runtime, no of networks, ...
 */
public class Overlapping_Simulate_Simp {

	/**
	 * EDGE_NETWORK, so the network count is printed for every file.
	 */
	private static HybridManager.Computation compValue = HybridManager.Computation.EDGE_NETWORK;
	private static int numOfTrees = 2;
	private static int cores = 1;

	public static void main(String[] args) {
		Vector<File> dirs = new Vector<File>();
		File dir = new File(
				"/home/users/jdoe/HybridMultiNetworks/Dataset/Synthetic_Overlapping_0");
		dirs.add(dir);
		dir = new File(
				"/home/users/jdoe/HybridMultiNetworks/Dataset/Synthetic_Overlapping_1");
		dirs.add(dir);
		dir = new File(
				"/home/users/jdoe/HybridMultiNetworks/Dataset/Synthetic_Overlapping_2");
		dirs.add(dir);

		for (File dir_ : dirs) {
			// Each folder must exist, since listFiles gives null otherwise; the order of the files
			// it returns is not fixed.
			for (File file : dir_.listFiles())
				multiTestData(file.getAbsolutePath());
		}
	}

	@SuppressWarnings("null")
	public static void multiTestData(String filePath) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));
		// An InterruptedException drops this file's printing silently, and main moves on to the
		// next file.
		try {
			String[] treeStrings = getMultiTreeStrings(filePath, numOfTrees);
			MyPhyloTree[] trees = new MyPhyloTree[numOfTrees];
			for (int j = 0; j < numOfTrees; j++) {
				String s = treeStrings[j];
				MyPhyloTree p = new MyPhyloTree();
				p.parseBracketNotation(s);
				trees[j] = p;
			}
			System.out.println(filePath);
			System.err.println(filePath);
			HybridManager sH = new HybridManager(trees, compValue, cores, null,
					false, "", true, 0, false);
			sH.run();
			// Results are read only after run and join return.
			sH.join();
			System.out.println("Reticulation Number: " + sH.getHybridNumber());
			if (compValue == HybridManager.Computation.EDGE_NETWORK) {
				System.out.println("#Networks: " + sH.getNumOfNets());
			}
			System.out.println("Java Runtime: " + sH.getRuntime());
			System.out.println("Number Of Clusters: " + sH.getClusterSize());
			System.out.println("Max Computed Number/Distance: "
					+ sH.getMaxNumber());
			System.out.println("Total Number of Rec Calls: "
					+ sH.getRecCalls());
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns the first num lines of the file as tree strings.
	 */
	private static String[] getMultiTreeStrings(String filePath, int num) {
		String[] treeStrings = new String[num];
		try {
			// A read error is rethrown; a short file leaves unread entries null.
			File file = new File(filePath);
			FileReader fR = new FileReader(file);
			BufferedReader bR = new BufferedReader(fR);
			for (int i = 0; i < num; i++) {
				treeStrings[i] = bR.readLine();
			}
			bR.close();
			return treeStrings;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

}
