/*
 * Reads phylogenetic trees in bracket notation from one file, stopping at the first blank line,
 * and parses each into a MyPhyloTree. It then runs a HybridManager network computation on them and
 * prints its statistics. The computed networks are filtered three times with ConstraintManager,
 * for time consistency, add-taxa value and level-k, and each filter's count and degree are
 * printed. main expects four arguments: directory, file name, core count and constraint string.
 * HybridManager's results are read only after run and join have both returned.
 */
package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.hybridOverlapping.model.HybridManager.Computation;
import model.util.constraintFactory.ConstraintManager;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class Simulate_Files_Const {

	/**
	 * Nothing in this class reassigns this, so the network-count branch in multiTestData is taken
	 * and getNetworks is expected to hold results.
	 */
	private static Computation compValue = Computation.EDGE_NETWORK;
	
	public static void main(String[] args) {

		boolean verbose = false;
		
		// Fewer than four arguments throws ArrayIndexOutOfBoundsException, and a non-numeric third
		// argument makes parseInt throw NumberFormatException.
		String filepath = args[0]; 
		String	fileName = args[1];  
		int cores = Integer.parseInt(args[2]);
		String constraint = args[3];
		// This overrides the false default, so every command-line run is verbose.
		verbose = true;
		File file = new File(filepath +"/"+fileName);
		
		multiTestData(cores, file, constraint, verbose);
		// The JVM is ended explicitly once the computation and filtering have finished.
		System.exit(0);
	}

	public static void multiTestData(int cores, File file, String constraint, boolean verbose) {
		
		Vector<String> values = new Vector<String>();
		 
		SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date date = new Date();
		System.out.println(dateformat.format(date));
		 
		try {
			 // A read failure comes back as a RuntimeException, which the InterruptedException
			 // handler below does not catch.
			 String[] treeStrings = getMultiTreeStrings(file);
			 MyPhyloTree[] ipt = new MyPhyloTree[treeStrings.length];
			 
			 for(int j = 0; j < treeStrings.length; j++) {
				 String treeString = treeStrings[j]; 
				 
				 MyPhyloTree myTree = new MyPhyloTree();
				 myTree.parseBracketNotation(treeString);		
			 
				 ipt[j] = myTree;
			 }
		
		 	 System.out.println(file.getAbsolutePath());
		 	 // The path goes to both streams, so each log shows which input produced it.
		 	 System.err.println(file.getAbsolutePath());
		 	 
		 	 HybridManager sH = new HybridManager(ipt, compValue, cores, null, 
		 	 		false, constraint, true, 4, verbose);
		 	 sH.run();
			 sH.join();
		 	 
		 	 System.out.println("Reticulation Number: " + sH.getHybridNumber());
		 	 if (compValue == Computation.EDGE_NETWORK) {
		 		 System.out.println("#Networks: " + sH.getNumOfNets());
		 		 values.add("#Networks:: " + sH.getNumOfNets());
		 	 }
			 System.out.println("Java Runtime: " + sH.getRuntime());
			 values.add("Java Runtime: " + sH.getRuntime());
		 	 System.out.println("Number Of Clusters: " + sH.getClusterSize());
		 	 System.out.println("Max Computed Number/Distance: " + sH.getMaxNumber()); 
		 	 System.out.println("Total Number of Rec Calls: " + sH.getRecCalls());
		 	 values.add("Total Number of Rec Calls: " + sH.getRecCalls());

		 	 Vector<String> taxaOrdering = new Vector<String>();
		 	 // The taxon order is the leaf labels of the first computed network, so at least one
		 	 // network must exist or firstElement throws.
		 	 for (MyNode l : sH.getNetworks().firstElement().getLeaves()) {
		 		 taxaOrdering.add(l.getLabel());
		 	 }
		 	 
		 	 Vector<MyPhyloTree> phyloNetwokrs = new Vector<MyPhyloTree>();
		 	 // The networks are copied into a new vector, and that same vector is handed to all
		 	 // three filters.
		 	 for (MyPhyloTree net : sH.getNetworks()) {
		 		phyloNetwokrs.add(net);
		 	 }
		 	 
		 	 //filter networks based on constraint, each time starting from all computed networks
		 	 ConstraintManager sN = new ConstraintManager();
		 	 String conString = "WHERE\n[time]";
		 	 Vector<MyPhyloTree> filteredTimeNetworks = 
		 			sN.filterNetworks(phyloNetwokrs,conString,  taxaOrdering, cores);
		 	 // The degree in parentheses comes from the first filtered network, so the filter must
		 	 // return at least one network.
		 	 System.out.println("#TC-Networks: " +  filteredTimeNetworks.size() + " (" + filteredTimeNetworks.firstElement().getTimeDegree() + ")");
		 	 
		 	 // A fresh ConstraintManager is made for each filter, so no state from the previous
		 	 // filter carries over.
		 	 sN = new ConstraintManager();
		 	 conString = "WHERE\n[Network has best add-taxa value.]";
		 	 Vector<MyPhyloTree> filteredTaxaNetworks = 
		 			sN.filterNetworks(phyloNetwokrs,conString,  taxaOrdering, cores);
		 	 System.out.println("#AT-Networks: " + filteredTaxaNetworks.size() + " (" + filteredTaxaNetworks.firstElement().getAddTaxaDegree() + ")");
		 	 
		 	 sN = new ConstraintManager();
		 	 conString = "WHERE\n[level-k]";
		 	 Vector<MyPhyloTree> filteredLevelNetworks = 
		 			sN.filterNetworks(phyloNetwokrs,conString,  taxaOrdering, cores);
		 	 System.out.println("#LK-Networks: " + filteredLevelNetworks.size() + " (" + filteredLevelNetworks.firstElement().getLevel() + ")");
		 } catch (InterruptedException e1) {
			 values.add("Error occurred!");
		 }

	}
	
	/**
	 * Counts lines up to the first empty line or end of file, then rereads the file and keeps that
	 * many lines, so anything after the first blank line is ignored. For example, a file "t1",
	 * "t2", "", "t3" yields {t1, t2}. Throws if the file cannot be read.
	 */
	private static String[] getMultiTreeStrings(File f) {
		
		String[] treeStrings;
		 try{
			    int num = 0;
			    
			   FileReader fileReader = new FileReader(f);
		    	BufferedReader reader = new BufferedReader(fileReader);
		    	
		    String line;
		    // Counting stops at end of file or at the first empty line, whichever comes first.
		    while ((line = reader.readLine()) != null && !line.isEmpty()) {
		    	num++;
		    }
		    
		    reader.close();
		    treeStrings = new String[num];
		    // The file is reopened so the second pass reads from the start and takes exactly num
		    // lines.
		    reader = new BufferedReader(new FileReader(f));
		    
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
