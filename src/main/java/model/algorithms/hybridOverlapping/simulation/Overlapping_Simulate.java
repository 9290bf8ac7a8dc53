/*
 * Runs the hybridization computation once on one synthetic test. main stores eight command-line
 * arguments in static fields. multiTestData builds the test-set folder from them, reads the first
 * numOfTrees lines of k.txt there as bracket-notation trees and hands them to a HybridManager.
 * After run and join it prints the reticulation number, runtime, cluster count, largest computed
 * number and recursive-call count, then exits.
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
 * Runs our algorithm on one synthetic test and prints its outcome, e.g.
 * runtime, no of networks, ...
 */
public class Overlapping_Simulate {

	private static String rootLocation;
	/**
	 * EDGE_NUMBER, so the network-count branch in multiTestData is never taken.
	 */
	private static HybridManager.Computation compValue = HybridManager.Computation.EDGE_NUMBER;
	private static int numOfTrees;
	private static int leaves;
	private static int retNumber;
	private static int lcaNumber;
	private static double popFactor;
	private static int k;
	private static int cores;
	
	
	public static void main(String[] args) {
		// Argument order: trees, leaves, reticulation number, lca distance, population factor,
		// file index k, cores, root folder; missing or non-numeric arguments throw here.
		numOfTrees = Integer.parseInt(args[0]);
		leaves = Integer.parseInt(args[1]);
		retNumber = Integer.parseInt(args[2]);
		lcaNumber = Integer.parseInt(args[3]);
		popFactor = Double.parseDouble(args[4]);
		k = Integer.parseInt(args[5]);
		cores = Integer.parseInt(args[6]);
		rootLocation = args[7];
		multiTestData();
	}
	
	@SuppressWarnings("null")
	public static void multiTestData() {
		// popFactor prints as a double, so 1 names the folder '1.0 popFactor'; e.g. root, 2, 10,
		// 1.0, 20, 5 gives root/2 InputTrees/10 lcaDist/1.0 popFactor/20 Leaves/5 retNumber.
		String filePath = rootLocation+"/"+numOfTrees+" InputTrees/"+lcaNumber+" lcaDist/"+popFactor+" popFactor/"+leaves+" Leaves/"+retNumber+" retNumber";
		Vector<String> values = new Vector<String>();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
        Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));
        try {
        	String[] treeStrings = getMultiTreeStrings(filePath, k, numOfTrees);
        	MyPhyloTree[] trees = new MyPhyloTree[numOfTrees];
        	for (int j=0;j<numOfTrees;j++) {
    			String s = treeStrings[j];
    			MyPhyloTree p = new MyPhyloTree();
    			p.parseBracketNotation(s);
    			trees[j]=p;        		             		
        	}
        	System.out.println(filePath+"/"+k+".txt");
        	System.err.println(filePath+"/"+k+".txt");
            HybridManager sH = new HybridManager(trees, compValue, cores, null, false, "", true, 4, false);
        	sH.run();
			// The getters below are read only after run and join have returned.
			sH.join();
			System.out.println("Reticulation Number: "+sH.getHybridNumber());
			if (compValue == HybridManager.Computation.EDGE_NETWORK) {
				System.out.println("#Networks: "+sH.getNumOfNets());
				values.add("#Networks:: "+sH.getNumOfNets());
			}
			System.out.println("Java Runtime: "+sH.getRuntime());
			values.add("Java Runtime: "+sH.getRuntime());
			System.out.println("Number Of Clusters: "+sH.getClusterSize());
			System.out.println("Max Computed Number/Distance: "+sH.getMaxNumber());
			System.out.println("Total Number of Rec Calls: "+sH.getRecCalls());
			values.add("Total Number of Rec Calls: "+sH.getRecCalls());
			// Exits with status 0 after a completed run; this also ends any threads still running.
			System.exit(0);
        } catch (InterruptedException e) {
			// An interrupted run skips the printing and the exit, and the method returns normally.
			values.add("Error occurred!");
		}
	}


	/**
	 * A read error is rethrown; a file with too few lines leaves null entries.
	 */
	private static String[] getMultiTreeStrings(String filePath, int index, int num) {
		String[] treeStrings = new String[num];
		try{
		    File file = new File(filePath+"/"+index+".txt");
            FileReader fR = new FileReader(file);
    		BufferedReader bR = new BufferedReader(fR);
    		for (int i=0; i<num;i++) {
    			treeStrings[i] = bR.readLine();
    		}
    		bR.close();
    	    return treeStrings;
		}
	    catch(Exception e){
		    // Any failure, a missing file included, is wrapped in an unchecked exception, so
		    // callers need no throws clause.
		    throw new RuntimeException(e);
	    }
		
	}
	
}
