/*
 * Runs batches of hybridization computations over synthetic tree files stored in directories keyed
 * by tree count, lcaDist, leaf count and rSPR moves, and turns the results into text summaries and
 * matrices. produceData writes the input files. testData and multiTestData read them through the
 * tree-string readers, run a HybridManager per file under a watchdog thread from getKillingThread,
 * and write summary files. The two parse methods later read those summaries back into
 * space-separated matrices. All methods share the static parameter arrays, the base path, the
 * isCanceled flag and the runtimes list, so two batches running at once would share one cancel
 * flag.
 */
package model.algorithms.hybridMulti.simulation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridMulti.model.HybridManager;
import model.algorithms.hybridMulti.model.treeObjects.HybridTree;
import model.util.graph.MyPhyloTree;

public class SimulatorMultiCheck {
	
	/**
	 * Values a batch sweeps over; each combination maps to one directory such as "4 numOfTrees/2
	 * lcaDist/10 Leaves/5 rSPR-moves" under filepath, and numVec is only used by multiTestData and
	 * produceData.
	 */
	private static Integer[] numVec = new Integer[]{4};
	private static Integer[] distVec = new Integer[]{2};
	private static Integer[] leafVec = new Integer[]{10};
	private static Integer[] moveVec = new Integer[]{5};
	/**
	 * Instance indices; index i is read from file i+1.txt, so main's 0..299 covers 1.txt to
	 * 300.txt.
	 */
	private static Integer[] treeVec = new Integer[]{1};
	
	private static String filepath = "/home/proj/biocluster/stud/sampleuser/Multi_Test_Bash/Synthetic_TestSet";
	
	/**
	 * Selects which summary file name a batch writes and, in testData, whether a network count
	 * line is added.
	 */
	private static HybridManager.Computation compValue = HybridManager.Computation.EDGE_NETWORK;
	private static HybridManager.Heuristic heuristic = HybridManager.Heuristic.OPTIMUM;
	/**
	 * Passed to HybridManager only by multiTestData; testData passes null.
	 */
	private static Integer maxK = null;
	
	/**
	 * Timeout per run in seconds for the watchdog; -1 keeps the watchdog from starting.
	 */
	private static int maxRunningTime = 1200; // = 20 mins
	/**
	 * Set by the watchdog when the timeout elapses and reset before each run; the run loops read
	 * it after join to report DNF instead of results.
	 */
	private static boolean isCanceled = false;
	
	/**
	 * Runtimes of runs that finished in time for the current combination, cleared when a
	 * combination starts and averaged for the summary.
	 */
	private static Vector<Double> runtimes = new Vector<Double>();

	public static void main(String[] args){

		// Fills treeVec with start..299 so every instance is processed, then runs the multi-tree
		// batch on one core with five repetitions per instance.
		treeVec = new Integer[300]; 
		int start = 0;
		for(int i = 0; i < 300-start; i++){
			treeVec[i] = i+start;
		}
		
		multiTestData(1, 5);
		
	}

	/**
	 * Builds one row per instance of lcaDist, leaf count, rSPR moves, hybrid number and network
	 * count from each combination's "HNetworks-Summary .txt", whose space before the extension
	 * matches the name the batches write.
	 */
	public static void parseNumOfNetworks(String path) {
		Vector<Vector<String>> netMatrix = new Vector<Vector<String>>();
		Vector<String> row = new Vector<String>();
		for(int lcaDist : distVec){
			for(int numOfLeaves: leafVec){
				for(int rSPRmoves: moveVec){
					
					File file = new File(path+"/"+lcaDist+" lcaDist/"+numOfLeaves+" Leaves/"+rSPRmoves+" rSPR-moves/HNetworks-Summary .txt");
					try{
						FileReader fR = new FileReader(file);
						BufferedReader bR = new BufferedReader(fR);
						
						String line = bR.readLine();
						while(line != null){
							if(line.startsWith("Hybrid Number:")){
								row.add(""+lcaDist);
								row.add(""+numOfLeaves);
								row.add(""+rSPRmoves);
								// "Hybrid Number: " is 15 characters, so the value starts at index
								// 15; a "-" marks a cancelled run, which has no network-count line,
								// so both values become NA.
								row.add(line.substring(15));
								if(row.get(3).equals("-")){
									row.remove(3);
									row.add("NA");
									row.add("NA");
								}
							}
							if(line.startsWith("#Networks:")){
								// "#Networks:: " as written by testData is 12 characters, so the
								// count starts at index 12; an empty count becomes NA.
								row.add(line.substring(12));
								if(row.size() >= 5){
									if(row.get(4).isEmpty()){
										row.remove(4);
										row.add("NA");
									}
								}
							}
							// Five entries complete a row; a fresh vector is started so the stored
							// row is not changed further.
							if(row.size() == 5){
								netMatrix.add(row);
								row = new Vector<String>();
							}
							line = bR.readLine();
						}
						bR.close();
						
					}catch(IOException e){
						
						// Ten NA rows stand in for the instances of a combination whose summary
						// could not be opened.
						for(int i = 0; i < 10; i++){
							row.add(""+lcaDist);
							row.add(""+numOfLeaves);
							row.add(""+rSPRmoves);
							row.add("NA");
							row.add("NA");
							netMatrix.add(row);
							row = new Vector<String>();
						}
						
						System.out.println(file.getPath() + " not found.");
					}
					
					
				}
			}
		}
		
		writeMatrix(path, "HNetwork-matrix", netMatrix);
		
		
	
	}
	
	/**
	 * Reads each combination's "HNumber-Summary.txt" in the layout testData writes and builds
	 * nine-column rows: lcaDist, leaves, rSPR moves, distance, a finished flag (1 or 0), running
	 * time, cluster count plus one, max computed number and recursion calls. Ten instance blocks
	 * are expected per file.
	 */
	public static void parseSPRSummaries(String filepath){
		
		Vector<Vector<String>> sprMatrix = new Vector<Vector<String>>();
		
		Vector<String> firstRow = new Vector<String>();
		
		firstRow.add("lcaDist");
		firstRow.add("#Leaves");
		firstRow.add("#rSPRMoves");
		firstRow.add("Distance");
		firstRow.add("Time");
		firstRow.add("#Cluster");
		firstRow.add("maxDistance");
		
		for(int lcaDist : distVec){
			for(int numOfLeaves: leafVec){
				for(int rSPRmoves: moveVec){
					
					File file = new File(filepath+"/"+lcaDist+" lcaDist/"+numOfLeaves+" Leaves/"+rSPRmoves+" rSPR-moves/HNumber-Summary.txt");
					// Row count before this file, so the catch block knows how many rows of this
					// file were already added.
					int parsed = sprMatrix.size();
					
					try{
						
						FileReader fR = new FileReader(file);
						BufferedReader bR = new BufferedReader(fR);
						
						// Skips the timestamp header and the blank line after it.
						bR.readLine();
						String line = bR.readLine();
						
						for(int i = 0; i < 10; i++){
							Vector<String> row = new Vector<String>();
							// Reads the instance's file path line, which is not stored.
							line = bR.readLine();
							
							row.add(lcaDist+"");
							row.add(numOfLeaves+"");
							row.add(rSPRmoves+"");
							
							line = bR.readLine();
							// "Hybrid Number: " has 15 characters; "-" marks a cancelled run.
							String value = line.substring(15);
							if(value.equals("-")){
								row.add("NA");
							}else{
								row.add(value);
							}
	
							line = bR.readLine();
							// "Running Time: " has 14 characters. A DNF value gives flag 0 and NA
							// time and also turns the distance at index 3 into NA, so "Running
							// Time: DNF in 1200 seconds." yields NA, 0, NA; otherwise flag 1 and
							// the time.
							value = line.substring(14);
							if(value.startsWith("DNF")){
								row.add("0");
								row.add("NA");
								row.remove(3);
								row.add(3, "NA");
							}else{
								row.add("1");
								row.add(value);
							}
							line = bR.readLine();
							// "Number Of Clusters: " has 20 characters and the count is stored
							// plus one, so "Number Of Clusters: 3" yields "4"; a non-numeric value
							// throws into the catch block.
							row.add(String.valueOf(Integer.parseInt(line.substring(20))+1));
							
							line = bR.readLine();
							// "Max Computed Number/Distance: " has 30 characters.
							value = line.substring(30);
							if(value.equals("-")){
								row.add("NA");
							}else{
								row.add(value);
							}
							
							
							line = bR.readLine();
							// The last block may end the file, where readLine gives null and the
							// recursion count is NA; "Total Number of Rec Calls: " has 27
							// characters.
							if(line != null){
								value = line.substring(27);
								if(value.equals("-")){
									row.add("NA");
								}else{
									row.add(value);
								}
							}else{
								row.add("NA");
							}
							
							// Consumes the blank line that separates instance blocks.
							line = bR.readLine();
							sprMatrix.add(row);
							
						}
						bR.close();
					
					}catch(Exception e){
						
						// Rows parsed before the failure stay, and NA rows fill the entry up to ten.
						for(int i = sprMatrix.size() - parsed; i < 10; i++){
							Vector<String> v = new Vector<String>();
							// Each padding row is one space-joined string whose tokens line up
							// with the nine columns of parsed rows.
							v.add(lcaDist+ " " + numOfLeaves+ " " +rSPRmoves+" "+"NA 0 NA NA NA NA");
							sprMatrix.add(v);
						}
					
						// Both a missing file and a malformed one, including a null line hitting
						// substring, end here; exists() tells them apart in the message.
						System.out.println(file.getPath() + (file.exists() ? " could not be parsed." : " not found."));
					}
				}
			}
		}
		
		// writeMatrix creates no directories, so the base directory has to exist already.
		writeMatrix(filepath, "H-matrix", sprMatrix);
		
		firstRow.clear();
		firstRow.add("lcaDist");
		firstRow.add("#Leaves");
		firstRow.add("#rSPRMoves");
		firstRow.add("Distance");
		firstRow.add("Time");
	}
	
	/**
	 * Runs the two-tree computation for every combination three times; each pass rebuilds the
	 * summary and overwrites the same file, so the file holds the last pass.
	 */
	public static void testData(int cores){
		
		for(int rSPRmoves: moveVec){
			
			for(int numOfLeaves: leafVec){
				
				for(int lcaDist: distVec){
					
					for(int k = 0; k < 3; k++){
					
						String filePath = filepath+"/"+lcaDist+" lcaDist/"+numOfLeaves+" Leaves/"+rSPRmoves+" rSPR-moves";
					
						runtimes.clear();
						
					
						Vector<String> values = new Vector<String>();
						
						SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
						Date currentTime = new Date();
						
						values.add(formatter.format(currentTime)+" - max Thread Runningtime: "+maxRunningTime);
						values.add("");
						
						for(int i: treeVec){
							
							try{
								
								System.err.println(filePath);
								// The first two lines of file i+1.txt are the two trees in bracket
								// notation.
								String[] treeStrings = getTreeStrings(filePath, i+1);
								
								String s1 = treeStrings[0]; 
								String s2 = treeStrings[1];
								
								MyPhyloTree p1 = new MyPhyloTree();
								p1.parseBracketNotation(s1);
								
								MyPhyloTree p2 = new MyPhyloTree();
								p2.parseBracketNotation(s2);
								
								MyPhyloTree[] trees = new MyPhyloTree[]{p1, p2};
							
								System.out.println(filePath +"/"+(i+1)+".txt");
								values.add(filePath +"/"+(i+1)+".txt");
							
								HybridManager sH = new HybridManager(trees, compValue, heuristic, cores, null);
								
								Thread killingThread = getKillingThread(sH);
								
								// The flag is static and shared, so it is cleared before the
								// watchdog starts or an earlier timeout would mark this run as
								// cancelled.
								isCanceled = false;
								
								if(maxRunningTime != -1){
									killingThread.start();
								}
								
								// join is called before any result is read; an
								// InterruptedException from it is recorded as an error line for
								// this instance.
								sH.run();
								
								sH.join();
								
								// Interrupting the watchdog ends its sleep without setting
								// isCanceled, so a finished run is not stopped afterwards.
								killingThread.interrupt();
								
								if(!isCanceled){
									System.out.println("Hybrid Number: "+sH.getHybridNumber());
									values.add("Hybrid Number: "+sH.getHybridNumber());
									
									if(compValue == HybridManager.Computation.EDGE_NETWORK){
										System.out.println("#Networks: "+sH.getNumOfNets());
										// The double colon is what parseNumOfNetworks'
										// substring(12) expects.
										values.add("#Networks:: "+sH.getNumOfNets());
									}
								}else{
									System.out.println("Hybrid Number: -");
									values.add("Hybrid Number: -");
								}
								if(!isCanceled){
									System.out.println("Running Time: "+sH.getRuntime());
									values.add("Running Time: "+sH.getRuntime());
								}else{
									System.out.println("Running Time: DNF in "+maxRunningTime+" seconds.");
									values.add("Running Time: DNF in "+maxRunningTime+" seconds.");
								}
								System.out.println("Number Of Clusters: "+sH.getClusterSize());
								values.add("Number Of Clusters: "+sH.getClusterSize());
								if(!isCanceled){
									System.out.println("Max Computed Number/Distance: "+sH.getMaxNumber());
									values.add("Max Computed Number/Distance: "+sH.getMaxNumber());
								}else{
									System.out.println("Max Computed Number/Distance: - ");
									values.add("Max Computed Number/Distance: -");
								}
								
								System.out.println("Total Number of Rec Calls: " +sH.getRecCalls());
								values.add("Total Number of Rec Calls: " +sH.getRecCalls());
								if(!isCanceled){
									runtimes.add(sH.getRuntime());
								}
							}catch( InterruptedException e){
								values.add("Error occurred!");
							}
							
							System.out.println("");
							values.add("");
								
						}
						
						
						double sum = 0;
							
						for(double l: runtimes){
							sum = sum+l;
						}
						double size = runtimes.size();
					
						double result = sum/size;
						
						System.out.println("");
						values.add("");
						
						if(compValue == HybridManager.Computation.EDGE_NETWORK){
							writeFile(filePath, "HNetworks-Summary ", values);
						}else if(compValue == HybridManager.Computation.EDGE_NUMBER){
							writeFile(filePath, "HNumber-Summary", values);
						}else{
							writeFile(filePath, "rSPRDist-Summary", values);
						}
						
					}
				
				}
		
			}
			
		}
		
	}
	
	/**
	 * Runs every combination with numOfTrees trees per instance, repeating each instance kBorder
	 * times, and rewrites the combination's summary after every instance, so the file grows
	 * instance by instance and its average covers all finished runs so far.
	 */
	public static void multiTestData(int cores, int kBorder){
		
		for(int rSPRmoves: moveVec){
			for(int numOfLeaves: leafVec){
				for(int lcaDist: distVec){
					for(int numOfTrees: numVec){
					
						String filePath = filepath+"/"+numOfTrees+" numOfTrees"+"/"+lcaDist+" lcaDist/"+numOfLeaves+" Leaves/"+rSPRmoves+" rSPR-moves";
						runtimes.clear();
						
						Vector<String> values = new Vector<String>();
						
						SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
						Date currentTime = new Date();
						
						values.add(formatter.format(currentTime)+" - max Thread Runningtime: "+maxRunningTime);
						values.add("");
						
						for(int i: treeVec){
							for(int k = 0; k < kBorder; k++){
								try{
									
									
									// Takes the first numOfTrees lines of file i+1.txt as the
									// trees.
									String[] treeStrings = getMultiTreeStrings(filePath, i+1, numOfTrees);
									MyPhyloTree[] trees = new MyPhyloTree[numOfTrees];
									for(int j = 0; j < numOfTrees; j++){
										String s = treeStrings[j]; 
										MyPhyloTree p = new MyPhyloTree();
										p.parseBracketNotation(s);
										trees[j] = p;
									}
								
									System.out.println(filePath +"/"+(i+1)+".txt");
									System.err.println(filePath +"/"+(i+1)+".txt");
									values.add(filePath +"/"+(i+1)+".txt");
									
								
									HybridManager sH = new HybridManager(trees, compValue, heuristic, cores, maxK);
									
									Thread killingThread = getKillingThread(sH);
									
									isCanceled = false;
									
									if(maxRunningTime != -1){
										killingThread.start();
									}
									
									sH.run();
									
									sH.join();
									// Setting k to kBorder ends the repetition loop after this
									// pass, so a timed-out instance is not run again.
									if(isCanceled){
										k = kBorder;
									}
									killingThread.interrupt();
									
									
									if(!isCanceled){
										System.out.println("Running Time: "+sH.getRuntime());
										values.add("Running Time: "+sH.getRuntime());
									}else{
										System.out.println("Running Time: DNF in "+maxRunningTime+" seconds.");
										values.add("Running Time: DNF in "+maxRunningTime+" seconds.");
									}
									System.out.println("Number Of Clusters: "+sH.getClusterSize());
									values.add("Number Of Clusters: "+sH.getClusterSize());
									if(!isCanceled){
										System.out.println("Max Computed Number/Distance: "+sH.getMaxNumber());
										values.add("Max Computed Number/Distance: "+sH.getMaxNumber());
									}else{
										System.out.println("Max Computed Number/Distance: - ");
										values.add("Max Computed Number/Distance: -");
									}
									
									System.out.println("Total Number of Rec Calls: " +sH.getRecCalls());
									values.add("Total Number of Rec Calls: " +sH.getRecCalls());
									if(!isCanceled){
										runtimes.add(sH.getRuntime());
									}
								}catch( InterruptedException e){
									values.add("Error occurred!");
								}
								
								System.out.println("");
								values.add("");
								
							}
							
							System.out.println("-------------");
							values.add("-------------");
							
							double sum = 0;
								
							for(double l: runtimes){
								sum = sum+l;
							}
							double size = runtimes.size();
						
							// With runtimes 2.0 and 4.0 the average is 3.0; if no run has
							// finished, 0.0/0.0 gives NaN and the line reads "Average Running
							// Time: NaN seconds.".
							double result = sum/size;
							
							System.out.println(runtimes.size()+" Simulations done in "+maxRunningTime+" seconds.");
							values.add(runtimes.size()+" Simulations done in "+maxRunningTime+" seconds.");
							System.out.println("Average Running Time: "+result+" seconds");
							values.add("Average Running Time: "+result+" seconds.");
							System.out.println("");
							values.add("");
							
							if(compValue == HybridManager.Computation.EDGE_NETWORK){
								writeFile(filePath, "HNetworks-Summary ", values);
							}else if(compValue == HybridManager.Computation.EDGE_NUMBER){
								writeFile(filePath, "HNumber-Summary", values);
							}else{
								writeFile(filePath, "rSPRDist-Summary", values);
							}
								
						}
					}
				
				}
		
			}
			
		}
		
	}
	
	/**
	 * Returns the first num lines of index.txt; lines past end of file are null, and on an error
	 * the exception is printed and unread entries stay null.
	 */
	private static String[] getMultiTreeStrings(String filePath, int index, int num){
		String[] treeStrings = new String[num];
		try{
			File file = new File(filePath+"/"+index+".txt");
			FileReader fR = new FileReader(file);
			BufferedReader bR = new BufferedReader(fR);
			
			for(int i = 0; i < num; i++){
				treeStrings[i] = bR.readLine();
			}
			bR.close();
			return treeStrings;
			
		}catch(Exception e){
			System.out.println(e);
		}
		return treeStrings;
	}
	
	/**
	 * Two-line form of getMultiTreeStrings with the same null entries on error.
	 */
	private static String[] getTreeStrings(String filePath, int i){
		String[] treeStrings = new String[2];
		try{
			File file = new File(filePath+"/"+i+".txt");
			FileReader fR = new FileReader(file);
			BufferedReader bR = new BufferedReader(fR);
			
			treeStrings[0] = bR.readLine();
			treeStrings[1] = bR.readLine();

			bR.close();
		}catch(Exception e){
			System.out.println(e);
		}
		return treeStrings;
	}
	


	/**
	 * Generates instances with Simulator for every combination and writes file i+1.txt per
	 * instance under base path p, one tree per line, weights removed and a semicolon appended.
	 */
	private static void produceData(String p) {
		for(int numOfTrees: numVec){
		for(int lcaDist: distVec){
			for(int numOfLeaves: leafVec){
				for(int rSPRmoves: moveVec){
					Simulator simulator = new Simulator(numOfLeaves, 300, rSPRmoves, lcaDist, numOfTrees);
					simulator.run();
					Vector<Vector<HybridTree>> trees = simulator.getTrees();
					
					String path = p+"/"+numOfTrees+" numOfTrees"+"/"+lcaDist+" lcaDist/"+numOfLeaves+" Leaves/"+rSPRmoves+" rSPR-moves";
					
					// one file per simulated instance, holding the i-th tree of every tree set
					
					for(int i = 0; i < trees.firstElement().size(); i++){
						System.out.println("-------------");
						System.out.println("");
						System.out.println("Creating File: "+path+"\\"+(i+1)+".txt");
						System.out.println("");
						Vector<String> values = new Vector<String>();
						for(int j = 0; j < numOfTrees; j++){
							HybridTree t = trees.get(j).get(i);
							t.update();
							t.clearLabelings();
							String s = clearWeights(t.toBracketString())+";";
							System.out.println(s);
							System.out.println();
							values.add(s);
							
						}
						writeFile(path, (i+1)+"", values);
						
					}
					

				}
			}
		}
		}
		
	}

	/**
	 * Creates missing directories, then overwrites fileName.txt with one value per line; errors
	 * are printed, not thrown.
	 */
	private static void writeFile(String filePath, String fileName, Vector<String> values) {
		try{
			File dir = new File(filePath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			File file = new File(filePath+"/"+fileName+".txt");
			FileWriter fw = new FileWriter(file);
			BufferedWriter bW = new BufferedWriter(fw);
			for(String s: values){
				bW.write(s);
				bW.newLine();
			}
			bW.close();
		}catch (Exception e) {
			System.out.println(e);
		}
		
	}
	
	/**
	 * Writes each row on one line with a space after every entry, the last included.
	 */
	private static void writeMatrix(String filePath, String fileName, Vector<Vector<String>> matrix){
		try{
			
			File file = new File(filePath+"/"+fileName+".txt");
			FileWriter fw = new FileWriter(file);
			BufferedWriter bW = new BufferedWriter(fw);
			for(Vector<String> row: matrix){
				for(String entry: row){
					bW.write(entry);
					bW.write(" ");
				}
				bW.newLine();
			}
			bW.close();
		}catch (Exception e) {
			System.out.println(e);
		}
		
	}


	/**
	 * Drops every ":1.0" edge weight, so "(a:1.0,b:1.0)" becomes "(a,b)".
	 */
	private static String clearWeights(String s) {
		return s.replaceAll(":1.0", "");
	}
	
	/**
	 * Returns an unstarted thread that sleeps maxRunningTime seconds (1200 gives 1,200,000 ms),
	 * then sets isCanceled and stops the manager's threads. The inner Thread only serves as the
	 * Runnable; the static sleep pauses the returned thread, so interrupting it ends the wait
	 * quietly.
	 */
	public static Thread getKillingThread(final HybridManager sH){
		return new Thread(new Thread(){
			
			public void run(){
				try {
					sleep(maxRunningTime*1000);
					try{
						// The flag is set before stopThreads so the caller sees the run as
						// cancelled once join returns.
						isCanceled = true;
						sH.stopThreads();
					}catch(Exception e){
						System.out.println("Simulations aborted.");
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
				}
			}
			
		});
	}
	
	/**
	 * These setters are instance methods that change static fields, so they affect every later
	 * batch and parse call.
	 */
	public void setDistVec(Integer[] distVec){
		SimulatorMultiCheck.distVec = distVec;
	}
	
	public void setLeafVec(Integer[] leafVec){
		SimulatorMultiCheck.leafVec = leafVec;
	}
	
	public void setMoveVec(Integer[] moveVec){
		SimulatorMultiCheck.moveVec = moveVec;
	}
	
	public void setFilepath(String filepath){
		SimulatorMultiCheck.filepath = filepath;
	}

}
