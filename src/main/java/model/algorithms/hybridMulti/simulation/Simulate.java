/*
 * Runs a command-line benchmark: it reads phylogenetic trees in bracket notation from one numbered
 * text file, computes a hybridization result for them with HybridManager, and prints the
 * statistics. main stores the directory, tree count and tree index in static fields, and then
 * calls multiTestData. multiTestData repeats the computation kBorder times and rereads the same
 * file through getMultiTreeStrings on each pass. Those fields must be set before multiTestData
 * runs, because it reads them directly.
 */
package model.algorithms.hybridMulti.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridMulti.model.HybridManager;
import model.algorithms.hybridMulti.model.HybridManager.Computation;
import model.algorithms.hybridMulti.model.HybridManager.Heuristic;
import model.util.graph.MyPhyloTree;

public class Simulate {

	private static Computation compValue = Computation.EDGE_NETWORK;
	private static Heuristic heuristic = Heuristic.OPTIMUM;
	
	private static String filepath;
	private static int numOfTrees;
	private static int treeIndex;

	/**
	 * Expects five arguments in this order: directory, tree count, zero-based tree index, cores
	 * and repetitions. Fewer arguments throw ArrayIndexOutOfBoundsException, and a non-numeric
	 * count throws NumberFormatException.
	 */
	public static void main(String[] args)
	{
		filepath = args[0];
		numOfTrees = Integer.parseInt(args[1]);
		treeIndex = Integer.parseInt(args[2]);

		int cores = Integer.parseInt(args[3]);
		int kBorder = Integer.parseInt(args[4]);
		
		multiTestData(cores, kBorder);
	}

	public static void multiTestData(int cores, int kBorder) {

		String filePath = filepath;

		Vector<String> values = new Vector<String>();

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));

		for(int k = 0; k < kBorder; k++) {
			try {

				// The file number is treeIndex + 1 and does not depend on k. With treeIndex 4,
				// every repetition reads dir/5.txt.
				String[] treeStrings = getMultiTreeStrings(filePath, treeIndex + 1, numOfTrees);
				MyPhyloTree[] trees = new MyPhyloTree[numOfTrees]; 
				
				for(int j=0; j < numOfTrees; j++) {
					
					String s = treeStrings[j];
					MyPhyloTree p = new MyPhyloTree();
					p.parseBracketNotation(s);
					trees[j] = p;
				}
		
				System.out.println(filePath + "/" + (treeIndex + 1) + ".txt");
				System.err.println(filePath + "/" + (treeIndex + 1) + ".txt");

				HybridManager sH = new HybridManager(trees, compValue, heuristic, cores, null);

				sH.run();
				sH.join();

				System.out.println("Reticulation Number: " + sH.getHybridNumber());
				// The network count is reported only for edge-network computation, which the fixed
				// compValue selects.
				if(compValue.equals(Computation.EDGE_NETWORK)) {
					System.out.println("#Networks: " + sH.getNumOfNets());
					values.add("#Networks:: " + sH.getNumOfNets());
				}
				System.out.println("Java Runtime: " +sH.getRuntime());
				values.add("Java Runtime: " +sH.getRuntime());		
				System.out.println("Number Of Clusters: " + sH.getClusterSize());
				System.out.println("Max Computed Number/Distance: " + sH.getMaxNumber());

				System.out.println("Total Number of Rec Calls: " + sH.getRecCalls());
				values.add("Total Number of Rec Calls: " + sH.getRecCalls());

			} catch (InterruptedException e) {
				values.add("Error occurred!");
			}
		}
	}

	private static String[] getMultiTreeStrings(String filePath, int index, int num) {

		String[] treeStrings = new String[num];

		try {
			File file = new File(filePath + "/" + index + ".txt");
			FileReader fR = new FileReader(file);
			BufferedReader bR = new BufferedReader(fR);

			for(int i = 0; i < num; i++) {
				// readLine returns null once the file runs out, so a file with fewer than num
				// lines leaves trailing null entries.
				treeStrings[i] = bR.readLine();
			}

			bR.close();

			return treeStrings;
		} catch (Exception e) {
			System.out.println(e);
		}
		return treeStrings;
	}	
}
