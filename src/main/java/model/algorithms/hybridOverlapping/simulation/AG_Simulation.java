/*
 * Runs a hybridization computation on one pair of trees from a synthetic dataset and prints its
 * results. main walks each combination of the configured lca distance, leaf count and reticulation
 * count and calls multiTestData for it with file index 1. multiTestData builds the directory path
 * and reads the first two lines of the file through getMultiTreeStrings. It then parses each line
 * into a tree, runs a HybridManager on both trees and prints the reticulation number, runtime,
 * cluster count, maximum number and recursive call count.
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

public class AG_Simulation {

	/** The location of the directory the test data is read from. */
	private static String rootLocation = "/home/users/jdoe/HybridNetworks/Dataset/Synthetic_DataSet";
	/**
	 * Each of these arrays holds one value, so main makes a single call; adding values multiplies
	 * the number of runs.
	 */
	private static int[] lcaVec = { 3 };
	private static int[] leafVec = { 50 };
	private static int[] retVec = { 25 };
	private static int cores = 3;
	private static HybridManager.Computation compValue = HybridManager.Computation.EDGE_NUMBER;

	public static void main(String[] args) {
		for (int lcaNumber : lcaVec) {
			for (int numOfLeaves : leafVec) {
				for (int retNumber : retVec) {
					// Only k = 1 is run, so only the file 1.txt of each directory is read.
					for (int k = 1; k < 2; k++) {
						multiTestData(numOfLeaves, retNumber, lcaNumber, k);
					}
				}
			}
		}
	}

	public static void multiTestData(int leaves, int retNumber, int lcaNumber, int k) {
		// Example: lca 3, 50 leaves and 25 moves give rootLocation + "/3 lcaDist/50 Leaves/25
		// rSPR-moves", and the file read is that path plus "/1.txt".
		String filePath = rootLocation + "/" + lcaNumber + " lcaDist/" + leaves + " Leaves/" + retNumber
				+ " rSPR-moves";
		Vector<String> values = new Vector<String>();

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));
		try {
			String[] treeStrings = getMultiTreeStrings(filePath, k);
			MyPhyloTree[] trees = new MyPhyloTree[2];
			for (int j = 0; j < 2; j++) {
				String s = treeStrings[j];
				MyPhyloTree p = new MyPhyloTree();
				p.parseBracketNotation(s);
				trees[j] = p;
			}
			System.out.println(
					filePath + "/" + k + ".txt");
			Vector<Vector<MyPhyloTree>> nets = new Vector<Vector<MyPhyloTree>>();
			// This loop runs once, with AGMode 4.
			for (int AGMode = 4; AGMode < 5; AGMode++) {
				HybridManager sH = new HybridManager(trees, compValue, cores, null, false, "", false, AGMode, false);
				sH.run();
				// join waits for the computation to end before the getters below are read, and its
				// InterruptedException is caught at the end of this method.
				sH.join();
				System.out.println("Reticulation Number: " + sH.getHybridNumber());
				// Networks are counted and collected only for EDGE_NETWORK; with the configured
				// EDGE_NUMBER this block is skipped.
				if (compValue == HybridManager.Computation.EDGE_NETWORK) {
					System.out.println("#Networks: " + sH.getNumOfNets());
					values.add("#Networks:: " + sH.getNumOfNets());
					nets.add(sH.getNetworks());
				}
				System.out.println("Java Runtime: " + sH.getRuntime());
				values.add("Java Runtime: " + sH.getRuntime());
				System.out.println("Number Of Clusters: " + sH.getClusterSize());
				System.out.println("Max Computed Number/Distance: " + sH.getMaxNumber());
				System.out.println("Total Number of Rec Calls: " + sH.getRecCalls());
				values.add("Total Number of Rec Calls: " + sH.getRecCalls());
			}
		} catch (InterruptedException e1) {
			values.add("Error occurred!");
		}
	}

	/**
	 * Extracts the tree strings needed for the test
	 * 
	 * @param filePath
	 * @param index
	 * @return
	 */
	private static String[] getMultiTreeStrings(String filePath, int index) {
		// Reads only the first two lines. A shorter file leaves null entries, and any exception is
		// rethrown.
		String[] treeStrings = new String[2];
		try {
			File file = new File(filePath + "/" + index + ".txt");
			FileReader fR = new FileReader(file);
			BufferedReader bR = new BufferedReader(fR);
			// read tree strings
			for (int i = 0; i < 2; i++) {
				treeStrings[i] = bR.readLine();
			}
			bR.close();
			return treeStrings;
		} catch (Exception e) {
			// The wrapped exception is unchecked and escapes multiTestData, which catches only
			// InterruptedException.
			throw new RuntimeException(e);
		}
	}

}
