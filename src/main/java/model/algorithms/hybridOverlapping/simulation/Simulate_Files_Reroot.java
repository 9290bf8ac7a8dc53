/*
 * Runs the rerooting search RerootByHNumber ten times on the same file of bracket-notation trees.
 * Each run prints a timestamp, then the minimum hybridization number and how many tree sets
 * reached it. Trees are read up to the first blank line and parsed into MyPhyloTree objects before
 * the search starts. Results are read only after run and join return.
 */
package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.rerooting.RerootByHNumber;
import model.util.graph.MyPhyloTree;

public class Simulate_Files_Reroot {

	public static void main(String[] args) {
	
		
		String filepath = args[0]; 
		String	fileName = args[1];  
		// parseInt throws NumberFormatException if the third argument is not a number.
		int cores = Integer.parseInt(args[2]);
		String constraint = args[3];
		
		File file = new File(filepath +"/"+fileName);
		
		// Each of the ten repetitions rereads and reparses the file and builds a new
		// RerootByHNumber, so no state is shared between runs.
		for (int k = 0; k < 10; k++) {
			multiTestData(cores, file, constraint);		
		}
		System.exit(0);
		
	}

	public static void multiTestData(int cores, File file, String constraint) {
		
		Vector<String> values = new Vector<String>();
		 
		SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date date = new Date();
		System.out.println(dateformat.format(date));
		 
		try {
			 // A read failure is rethrown unchecked and ends the program, because only
			 // InterruptedException is caught here.
			 String[] treeStrings = getMultiTreeStrings(file);
			 MyPhyloTree[] ipt = new MyPhyloTree[treeStrings.length];
			 
			 for(int i = 0; i < treeStrings.length; i++) {
				 String treeString = treeStrings[i]; 
				 
				 MyPhyloTree myTree = new MyPhyloTree();
				 myTree.parseBracketNotation(treeString);		
			 
				 ipt[i] = myTree;
			 }
		
		 	 System.out.println(file.getAbsolutePath());
		 	 System.err.println(file.getAbsolutePath());
		 	 
		 	 // The cores value from the command line sets the number of threads the search may
		 	 // use.
		 	 RerootByHNumber reroot = new RerootByHNumber(null, ipt, cores, Integer.MAX_VALUE, false);
		 	 reroot.run();
		 	 // Waiting here is required because getMinHNumber and getBestTreeSets report the
		 	 // finished search.
		 	 reroot.join();
		 	 
		 	 System.out.println("Min HNumber: " + reroot.getMinHNumber());
		 	 System.out.println("#Tree-sets: " + reroot.getBestTreeSets().size());
		 } catch (InterruptedException e1) {
			 values.add("Error occurred!");
		 }

	}
	
	/**
	 * Same reader as in Simulate_Files_Const: it stops at the first empty line and throws if the
	 * file cannot be read.
	 */
	private static String[] getMultiTreeStrings(File f) {
		
		String[] treeStrings;
		 try{
			    int num = 0;
			    
			   FileReader fileReader = new FileReader(f);
		    	BufferedReader reader = new BufferedReader(fileReader);
		    	
		    String line;
		    while ((line = reader.readLine()) != null && !line.isEmpty()) {
		    	num++;
		    }
		    
		    reader.close();
		    treeStrings = new String[num];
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
