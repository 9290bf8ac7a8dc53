package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.hybridOverlapping.model.HybridManager.Computation;
import model.util.graph.MyPhyloTree;

/**
 * Simulates by a given root location a set of input trees. 
 *
 */
public class Simulation {

	private static String rootLocation = "/home/proj/biocluster/stud/student1/Multi_Syn_TestSet/Synthetic_MultiTestSet";
	
	/**
	 * Each array lists parameter values, and main runs every combination. With these values that
	 * is 1*1*1*1*6 = 6 settings, each with instances 1 to 10, so 60 runs.
	 */
	private static int[] treeVec = {3};
	private static int[] leafVec = {10};
	private static int[] retVec = {5, 10, 15, 20, 25, 30};
	private static int[] lcaVec = {1};
	
	private static double[] popVec = {0.1};

	private static boolean speedUp = false;
	private static int cores = 8;
	private static Computation compValue = Computation.EDGE_NUMBER;
	
	public static void main(String[] args) {		
		
		for (int numOfTrees : treeVec)
			for (int lcaNumber : lcaVec)
			for (double popFactor : popVec)
			for (int numOfLeaves : leafVec)
			for (int retNumber : retVec){
				
				for (int k = 1; k < 11; k++) {
					for (int l = 0; l < 1; l ++) {
						multiTestData(numOfTrees, numOfLeaves, retNumber, lcaNumber, k, popFactor);	
					}
				}
				
			}
	}
	
	/**
	 * Performs a set of simulations.
	 * 
	 * @param numOfTrees the number of input trees.
	 * @param leaves the number of leaves of the input trees.
	 * @param retNumber the number of reticulations used in generation of input trees.
	 * @param lcaNumber parameter for generating the input trees. 
	 * @param k the index of the test instance.
	 * @param popFactor parameter for generating the input trees.
	 */
	public static void multiTestData(int numOfTrees, int leaves, int retNumber, int lcaNumber, int k, double popFactor) {
		 
		// Example for the first setting: rootLocation + "/3 InputTrees/1 lcaDist/0.1 popFactor/10
		// Leaves/5 retNumber", with the instance in "<k>.txt" below it.
		String filePath = rootLocation + "/" +numOfTrees+" InputTrees/"+lcaNumber+ " lcaDist/" + popFactor + " popFactor/"+ leaves + " Leaves/"+retNumber +" retNumber";
		 
		Vector<String> values = new Vector<String>();
		 
		SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date date = new Date();
		System.out.println(dateformat.format(date));
		 
		try {
			 String[] treeStrings = getMultiTreeStrings(filePath, k, numOfTrees);
			 // Only the first numOfTrees lines of the instance file are used as trees.
			 MyPhyloTree[] ipt = new MyPhyloTree[numOfTrees];
			 
			 for(int i = 0; i < numOfTrees; i++) {
				 String treeString = treeStrings[i]; 
				 
				 MyPhyloTree myTree = new MyPhyloTree();
				 myTree.parseBracketNotation(treeString);		
			 
				 ipt[i] = myTree;
			 }
			
		 	 System.out.println(filePath + "/" + k + ".txt");
		 	 System.err.println(filePath + "/" + k + ".txt");
		 	 
		 	 Vector<Vector<MyPhyloTree>> nets = new Vector<Vector<MyPhyloTree>>();
		 	 // The second pass passes true as the fifth argument, but it only runs when speedUp is
		 	 // set. Otherwise the loop breaks after the first pass.
		 	 for (int i = 0; i < 2; i++) { //execute speed up as well?
		 		HybridManager sH = new HybridManager(ipt, Simulation.compValue, 
		 				Simulation.cores, null, i == 1, "", true, 4, false);
		 		sH.run(); 
				 sH.join();
		 	 
		 		System.out.println("Reticulation Number: " + sH.getHybridNumber());
		 		// compValue is EDGE_NUMBER here, so network counts are not printed and nets stays
		 		// empty.
		 		if (compValue == Computation.EDGE_NETWORK) {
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
		 	 
		 		if (!speedUp)
		 			break;
		 	 }
			 
		 } catch (InterruptedException e1) {
			 values.add("Error occurred!");
		 }
	}
	
	/**
	 * Returns the trees of a simulation.
	 * 
	 * @param filePath the path to the simulation.
	 * @param index of the instance.
	 * @param num the number of trees to read.
	 * @return an array containing the tree strings. 
	 */
	private static String[] getMultiTreeStrings(String filePath, int index, int num) {
		
		// Readline returns null at end of file, so a file with fewer than num lines leaves
		// trailing null entries. A read error is rethrown.
		String[] treeStrings = new String[num];
		
		 try{
		    File file = new File(filePath +"/" +index +".txt");
		    
		   FileReader fileReader = new FileReader(file);
	    	BufferedReader reader = new BufferedReader(fileReader);
		   
	    	for (int i = 0; i < num; i++) {
	    		treeStrings[i] = reader.readLine();
	    	}
	    	
		    reader.close();
		    return treeStrings;
		    
		    }catch(Exception e){
		      throw new RuntimeException(e);
		    }
	}
}
