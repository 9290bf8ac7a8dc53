/*
 * Runs the hybridization computation once on one synthetic test with a chosen filter. main stores
 * nine command-line arguments in static fields. multiTestData builds the test-set folder from
 * them, reads the first numOfTrees lines of k.txt as bracket-notation trees and passes them, with
 * the filter name, to a HybridManager. After run and join it prints the reticulation number,
 * network count, runtime, cluster count, largest computed number and recursive-call count, then
 * returns without exiting.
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
 * Runs our algorithm on one synthetic test with the given filter and prints
 * its outcome, e.g. runtime, no of networks, ...
 */
public class Overlapping_Simulate_TimeComp {

	private static String rootLocation;
	private static String filter;
	/**
	 * EDGE_NETWORK, so the network count is printed.
	 */
	private static HybridManager.Computation compValue = HybridManager.Computation.EDGE_NETWORK;
	private static int numOfTrees;
	private static int leaves;
	private static int retNumber;
	private static int lcaNumber;
	private static double popFactor;
	private static int k;
	private static int cores;

	public static void main(String[] args) {
		numOfTrees = Integer.parseInt(args[0]);
		leaves = Integer.parseInt(args[1]);
		retNumber = Integer.parseInt(args[2]);
		lcaNumber = Integer.parseInt(args[3]);
		popFactor = Double.parseDouble(args[4]);
		k = Integer.parseInt(args[5]);
		cores = Integer.parseInt(args[6]);
		rootLocation = args[7];
		// The ninth argument is a number that selects the filter; multiTestData maps it to a name.
		filter = args[8];
		multiTestData();
	}

	@SuppressWarnings("null")
	public static void multiTestData() {
		// E.g. root, 2, 10, 0.5, 20, 5 gives root/2 InputTrees/10 lcaDist/0.5 popFactor/20
		// Leaves/5 retNumber; popFactor prints as a double, so 1 becomes 1.0.
		String filePath = rootLocation + "/" + numOfTrees + " InputTrees/"
				+ lcaNumber + " lcaDist/" + popFactor + " popFactor/" + leaves
				+ " Leaves/" + retNumber + " retNumber";
		Vector<String> values = new Vector<String>();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));
		try {
			String[] treeStrings = getMultiTreeStrings(filePath, k, numOfTrees);
			MyPhyloTree[] trees = new MyPhyloTree[numOfTrees];
			for (int j = 0; j < numOfTrees; j++) {
				String s = treeStrings[j];
				MyPhyloTree p = new MyPhyloTree();
				p.parseBracketNotation(s);
				trees[j] = p;
			}
			System.out.println(filePath + "/" + k + ".txt");
			System.err.println(filePath + "/" + k + ".txt");

			// map the numeric filter argument to the filter name
			Integer f = Integer.parseInt(filter);
			if (f == 1)
				filter = "";
			else if (f == 2)
				filter = "time";

			// The filter name goes in as the sixth constructor argument.
			HybridManager sH = new HybridManager(trees, compValue, cores, null,
					false, filter, true, 0, false);
			sH.run();
			// Results are read only after run and join return.
			sH.join();
			System.out.println("Reticulation Number: " + sH.getHybridNumber());
			if (compValue == HybridManager.Computation.EDGE_NETWORK) {
				System.out.println("#Networks: " + sH.getNumOfNets());
				values.add("#Networks:: " + sH.getNumOfNets());
			}
			System.out.println("Java Runtime: " + sH.getRuntime());
			values.add("Java Runtime: " + sH.getRuntime());
			System.out.println("Number Of Clusters: " + sH.getClusterSize());
			System.out.println("Max Computed Number/Distance: "
					+ sH.getMaxNumber());
			System.out.println("Total Number of Rec Calls: "
					+ sH.getRecCalls());
			values.add("Total Number of Rec Calls: " + sH.getRecCalls());
		} catch (InterruptedException e) {
			// An interrupted run skips all printing, and the method returns normally.
			values.add("Error occurred!");
		}
	}

	/**
	 * A read error is rethrown; a short file leaves null entries.
	 */
	private static String[] getMultiTreeStrings(String filePath, int index,
			int num) {
		String[] treeStrings = new String[num];
		try {
			File file = new File(filePath + "/" + index + ".txt");
			FileReader fR = new FileReader(file);
			BufferedReader bR = new BufferedReader(fR);
			for (int i = 0; i < num; i++) {
				treeStrings[i] = bR.readLine();
			}
			bR.close();
			return treeStrings;
		} catch (Exception e) {
			// Any failure, a missing file included, is rethrown unchecked.
			throw new RuntimeException(e);
		}

	}

}
