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
 * Command-line runner that computes results for one pair of trees read from a test data file.
 */
public class AG_Simulate {

	/** The location of the directory the test data is read from. */
	private static String rootLocation;
	private static HybridManager.Computation compValue = HybridManager.Computation.EDGE_NUMBER;
	private static int leaves;
	private static int retNumber;
	private static int lcaNumber;
	private static int k;
	private static int cores;
	private static int AGMode;

	public static void main(String[] args) {
		// Expected arguments: leaves, reticulation count, lca distance, file index k, cores, data
		// root, AG mode. A missing argument throws ArrayIndexOutOfBoundsException, and a
		// non-number throws NumberFormatException.
		leaves = Integer.parseInt(args[0]);
		retNumber = Integer.parseInt(args[1]);
		lcaNumber = Integer.parseInt(args[2]);
		k = Integer.parseInt(args[3]);
		cores = Integer.parseInt(args[4]);
		rootLocation = args[5];
		AGMode = Integer.parseInt(args[6]);
		multiTestData();
	}

	public static void multiTestData() {
		// For example, root "/data", lca 3, leaves 50, ret 25 gives "/data/3 lcaDist/50 Leaves/25
		// rSPR-moves", and the file read is "k.txt" inside it.
		String filePath = rootLocation + "/" + lcaNumber + " lcaDist/" + leaves + " Leaves/" + retNumber
				+ " rSPR-moves";
		Vector<String> values = new Vector<String>();

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));
		try {
			// If the file cannot be read, this throws.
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
			// The file name goes to both output streams, so it appears in either log.
			System.err.println(
					filePath + "/" + k + ".txt");
			HybridManager sH = new HybridManager(trees, compValue, cores, null, false, "", false, AGMode, false);
			sH.run();
			sH.join();
			System.out.println("Reticulation Number: " + sH.getHybridNumber());
			if (compValue == HybridManager.Computation.EDGE_NETWORK) {
				System.out.println("#Networks: " + sH.getNumOfNets());
				values.add("#Networks:: " + sH.getNumOfNets());
			}
			System.out.println("Java Runtime: " + sH.getRuntime());
			values.add("Java Runtime: " + sH.getRuntime());
			System.out.println("Number Of Clusters: " + sH.getClusterSize());
			System.out.println("Max Computed Number/Distance: " + sH.getMaxNumber());
			System.out.println("Total Number of Rec Calls: " + sH.getRecCalls());
			values.add("Total Number of Rec Calls: " + sH.getRecCalls());

			// Ends the JVM with status 0 right after printing.
			System.exit(0);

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
		// Reads only the first two lines. readLine gives null at end of file, so a one-line file
		// leaves the second entry null. Any exception is rethrown.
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
			throw new RuntimeException(e);
		}
	}

}
