/*
 * Runs a HybridManager computation over a grid of synthetic instances, one directory per parameter
 * combination. For each instance it starts a watchdog thread that cancels the computation after
 * maxRunningTime seconds. Lines for the instance are collected in values and written to a summary
 * file in that directory. The static volatile flag isCanceled is shared between the watchdog and
 * the main loop, and it is reset before every run. The setters are instance methods but write
 * static fields, so they change the grid for every later testData call.
 */
package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.hybridOverlapping.model.HybridManager.Computation;
import model.util.graph.MyPhyloTree;

/**
 * Runs the computation on sets of synthetic trees and writes a summary. 
 *
 */
public class Simulator {

	/**
	 * Each grid vector holds one value, so the loops visit one combination, for example the
	 * directory ".../3 InputTrees/1 lcaDist/0.1 popFactor/10 Leaves/5 retNumber".
	 */
	private static Integer[] numVec = {3};
	private static Integer[] distVec = {1};
	
	private static Double[] popVec = {0.1};
	
	private static Integer[] leafVec = {10};
	private static Integer[] moveVec = {5};

	/**
	 * Instance indices, where index 1 means the file "1.txt" in the setting's directory.
	 */
	private static Integer[] treeVec = {1};
	

	private static String filepath = "/home/proj/biocluster/stud/student1/Multifur_Test/Synthetic_Multifur";
	private static Computation compValue = Computation.EDGE_NUMBER;
	private static Integer maxK = null;
	
	/**
	 * The limit is in seconds, and -1 turns the watchdog off.
	 */
	private static int maxRunningTime = 1200;
	/**
	 * The watchdog thread writes this and the main thread reads it after join, so it is volatile
	 * for visibility.
	 */
	private static volatile boolean isCanceled = false;
	/**
	 * Only runs that finished before the limit add their runtime here.
	 */
	private static Vector<Double> runtimes = new Vector<Double>();
	
	
	public static void main(String[] args) {
		testData(1);
	}
	
	/**
	 * Runs the computation on the synthetic tree sets and writes a summary file per parameter setting.
	 * 
	 * @param cores number of CPU cores used.
	 */
	public static void testData(int cores) {
		
		// The loops nest in this order: tree count, reticulation number, pop factor, leaf count,
		// lca distance.
		for (int numTrees : numVec)
			for ( int retNumber : moveVec)
				for (double popFactor : popVec)
					for (int numOfLeaves : leafVec)
						for (int lcaDist : distVec) {
		
							for (int k = 0; k < 1; k++) {  
								String filePath = filepath +"/"+numTrees+" InputTrees/"+lcaDist+ " lcaDist/" + popFactor + " popFactor/"+ numOfLeaves + " Leaves/"+retNumber +" retNumber";
								
								// The list is cleared so each setting starts with its own runtimes
								// only.
								runtimes.clear();
								
								Vector<String> values = new Vector<String>();
								
								SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
								Date date = new Date();
								values.add(dateformat.format(date) + " - max Thread Runningtime: " + maxRunningTime);
								values.add("");
				
								for (int treeNum : treeVec) {		
									
									try {
										Vector<String> treeStrings = getTreeStrings(filePath, treeNum);
							
										MyPhyloTree[] ipt = new MyPhyloTree[treeStrings.size()];
										for(int j = 0; j < treeStrings.size(); j++){
											String treeString = treeStrings.get(j);
											MyPhyloTree myTree = new MyPhyloTree();
											myTree.parseBracketNotation(treeString);		
									 
											ipt[j] = myTree;
										}
										
										System.out.println(filePath + "/" + treeNum + ".txt");
										values.add(filePath + "/" + treeNum + ".txt");
								
										HybridManager sH = new HybridManager(ipt, compValue, cores, null, false, "", true, 0, false);
										Thread killingThread = getKillingThread(sH);
										// The flag is reset before the watchdog starts, so a
										// timeout in the previous instance does not mark this one
										// as cancelled.
										isCanceled = false;
										
										if (maxRunningTime != -1){
											killingThread.start();
										}
										sH.run();
										
										sH.join(); 
										// Interrupting wakes the watchdog from its sleep so it
										// exits without cancelling. If it has already fired, this
										// has no effect.
										killingThread.interrupt();
										
										// Cancelled runs report "-" for hybrid number, running
										// time and max number. Cluster size and recursive calls
										// are reported either way.
										if (!isCanceled) {
											System.out.println("Hybrid Number: " + sH.getHybridNumber());
											values.add("Hybrid Number: " + sH.getHybridNumber());
											
											if (compValue == Computation.EDGE_NETWORK) {
									 			System.out.println("#Networks: " + sH.getNumOfNets());
									 			values.add("#Networks:: " + sH.getNumOfNets());
									 		}
										} else {
											System.out.println("Hybrid Number: -");
											values.add("Hybrid Number: -");
										}
								 	 
										if (!isCanceled) {
											System.out.println("Running Time: " + sH.getRuntime());
											values.add("Running Time: " + sH.getRuntime());
										} else {
											System.out.println("Running Time: DNF in " + maxRunningTime + " seconds.");
											values.add("Running Time: DNF in " + maxRunningTime + " seconds.");
										}
								 	 
										System.out.println("Number Of Clusters: " + sH.getClusterSize());
										values.add("Number Of Clusters: " + sH.getClusterSize());
										
								 		if (!isCanceled) {
								 			System.out.println("Max Computed Number/Distance: " + sH.getMaxNumber());
								 			values.add("Max Computed Number/Distance: " + sH.getMaxNumber());
								 		} else {
								 			System.out.println("Max Computed Number/Distance: - ");
								 			values.add("Max Computed Number/Distance: -");
								 		}
								 		System.out.println("Total Number of Rec Calls: " + sH.getRecCalls());
								 		values.add("Total Number of Rec Calls: " + sH.getRecCalls());
									
								 		if (!isCanceled) {
								 			runtimes.add(sH.getRuntime());
								 		}
									
									} catch (InterruptedException e) { 
										values.add("Error occurred!");
									}
				 
									System.out.println("");
									values.add("");
								}
						
								double sum = 0;
								for (double value : runtimes) {
									sum +=value;
								}
								double size = runtimes.size();
								
								System.out.println("");
								values.add("");
								
								// The summary name depends on compValue. EDGE_NETWORK gives
								// "HNetworks-Summary .txt" with a space before the extension,
								// EDGE_NUMBER gives "HNumber-Summary.txt", and any other value
								// gives "rSPRDist-Summary.txt".
								if (compValue == Computation.EDGE_NETWORK) {
									writeFile(filePath, "HNetworks-Summary ", values);
								} else if (compValue == Computation.EDGE_NUMBER) {
									writeFile(filePath, "HNumber-Summary", values);
								} else {
									writeFile(filePath, "rSPRDist-Summary", values);
								}
							}
						}
	}

	
	/**
	 * Reads in the trees of a synthetic instance.
	 *  
	 * @param filePath the path to the file containing the trees.
	 * @param i the index of the instance.
	 * @return a list of strings representing the trees.
	 */
	private static Vector<String> getTreeStrings(String filePath, int i) {
		
		// Unlike the other readers, this keeps every line including empty ones, so ipt gets one
		// entry per line. A read error is rethrown.
		Vector<String> treeStrings = new Vector<String>();
		
		 try{
		    File file = new File(filePath +"/" +i +".txt");
		    
		   FileReader fileReader = new FileReader(file);
	    	BufferedReader reader = new BufferedReader(fileReader);
		   
	    	int zeile = 0;
	    	String line;
	    	// Every line is kept, including empty ones, and each becomes one parsed tree.
	    	while ((line = reader.readLine() ) != null ){
	    		treeStrings.add(line);
	    		zeile++;
	    	}
	    	
		    reader.close();
		    return treeStrings;
		    
		    }catch(Exception e){
		      throw new RuntimeException(e);
		    }
	}
	
	/**
	 * Writes the specified values to file. 
	 * 
	 * @param filePath Path to the file.
	 * @param fileName file name.
	 * @param values values to write. 
	 */
	private static void writeFile(String filePath, String fileName, Vector<String> values) {
		
		try {
			
			File dir = new File(filePath);
			// Missing directories are created before writing, and the result of mkdirs is not
			// checked.
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(filePath +"/"+fileName+".txt");
			
			// FileWriter truncates an existing file, so rerunning a setting replaces its earlier
			// summary.
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			
			for (String s : values) {
				writer.write(s);
				writer.newLine();
			}
			
			writer.close();
			
		}catch(Exception e){
			// Write errors are printed only, so the simulation loop continues.
			System.out.println(e);
	    }
	}
	
	/**
	 *  Creates a thread that stops the given computation after the maximum running time.
	 * 
	 * @param sH the computation to stop.
	 * @return the thread.
	 */
	public static Thread getKillingThread(HybridManager sH) {
		
		// The inner Thread object is used only as a Runnable, and the outer thread runs its body.
		// sleep is static, so it pauses that outer thread, for example for 1200 * 1000 = 1,200,000
		// ms. isCanceled is set before stopThreads, so the main thread sees the cancellation once
		// join returns.
		return new Thread(new Thread() {
	        public void run() {
	        	try {
				      sleep(maxRunningTime * 1000);
				      try {
				    	  isCanceled = true;
				    	  sH.stopThreads();
				      } catch(Exception e) {
				    	  System.out.println("Simulations aborted.");
				    	  e.printStackTrace();
				      }
	        	} catch (InterruptedException e) {
	        	}
	        }
		});
	}
	
	/**
	 * This writes a static field, so it affects all instances and the static testData.
	 */
	public void setDistVec(Integer[] distVec) {
		Simulator.distVec = distVec;
	}

	public void setLeafVec(Integer[] leafVec) {
		Simulator.leafVec = leafVec;
	}

	public void setMoveVec(Integer[] moveVec) {
		Simulator.moveVec = moveVec;
	}

	public void setFilepath(String filepath) {
		Simulator.filepath = filepath;
	}
	
}
