/*
 * Reads four tool result logs and merges them into one tab-separated table, printing it along with
 * the rows where one tool's reticulation count falls below another's. Each parser reads its log
 * line by line, builds the fields of one run in a local string, and closes the row when a runtime
 * line (or, for the first log, a timeout line) arrives. Rows are matched only by position, so all
 * four logs must list their runs in the same order.
 */
package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Parses the output tables of Dendroscope, Terminus, the MAF tool and the own multifurcating implementation
 * and merges them in order to compare the results.
 */

public class Dendro_Parser {
	
	private static String mafFile = "/home/proj/biocluster/stud/exampleuser/Multi_Dendro/MAF_out.txt";
	
	private static String terminusFile = "/home/proj/biocluster/stud/exampleuser/Multi_Dendro/Terminus_out.txt";

	private static String dendroFile = "/home/proj/biocluster/stud/exampleuser/Multi_Dendro/Dendroscope_out.txt";
	
	private static String myFile = "/home/proj/biocluster/stud/exampleuser/Multifur_Test/Simulate_out_2.txt";
	
	/**
	 * Path prefix that marks input-path lines in the first log; parseDendroFile also cuts the
	 * parameter segments out of those lines starting from its length.
	 */
	private static String p = "/home/proj/biocluster/stud/exampleuser/Multi_Dendro/Synthetic_Multifur/";
	
	private static String myP = "/home/proj/biocluster/stud/exampleuser/Multifur_Test/Synthetic_Multifur";
	
	public static void main(String[] args) throws IOException {
		Vector<String> dendroResults = Dendro_Parser.parseDendroFile(dendroFile);
		Vector<String> myResults = Dendro_Parser.parseMyFile(myFile);
		Vector<String> terminusResults = Dendro_Parser.parseTerminusFile(terminusFile);
		Vector<String> mafResults = Dendro_Parser.parseMAFFile(mafFile);
		
		String out = "";
		// Rows beyond the shortest of the four lists are dropped, so one log with a missing run
		// shifts every later comparison.
		int size = Math.min(Math.min(Math.min(dendroResults.size(), myResults.size()), terminusResults.size()),mafResults.size());
		
		
		for (int i = 0; i < size; i++) {
			out = out.concat(dendroResults.get(i)+"\t");
			out = out.concat(myResults.get(i)+"\t");
			out = out.concat(terminusResults.get(i)+"\t");
			out = out.concat(mafResults.get(i)+"\n");
		}
			
		System.out.println(out);	
		
		System.out.println("\nWrong MAF-Aprroximation: ");
		for (String line : out.split("\n")){
			String[] entries = line.split("\t");
			// With the usual field counts (11 from parseDendroFile, 5 from parseMyFile, 4 from
			// parseTerminusFile), index 16 is the parseTerminusFile count and index 20 is the
			// parseMAFFile count. For example, 3 against 5 prints the row, while "-" or a decimal
			// value skips it.
			if (!entries[16].contains(".") && !entries[16].equals("-"))
				if (!entries[20].equals("-"))
					if (Integer.parseInt(entries[16])<Integer.parseInt(entries[20]))
						System.out.println(line);
			}
		
	}
	
	/**
	 * A run is a reticulation line, a networks line and a runtime line, and the runtime line
	 * closes the row, giving five fields: networks, reticulation and three times.
	 */
	private static Vector<String> parseMyFile (String filePath) throws IOException {

		Vector<String> result = new Vector<String>();
		
		String reticulationPrefix = "Reticulation Number: ";
		String networksPrefix = "#Networks: ";
		String runtimePrefix = "Running Time: ";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		String[] runtime;
		
		while (s != null) {
			if (s.startsWith(reticulationPrefix)) {
				// Both branches leave out empty, so fields left over from a run that had no
				// runtime line are discarded.
				out = (out.isEmpty() ? out : "");
				out = out.concat(s.substring(reticulationPrefix.length()) +"\t");
			}
			if (s.startsWith(networksPrefix)){
				// The networks value is put in front, so it comes before the reticulation field
				// whichever line appears first.
				out = s.substring(networksPrefix.length()) +"\t" + out;
			}
			if (s.startsWith(runtimePrefix)){
				String runtimes = s.substring(runtimePrefix.length());
				//Check for "DNF" Output -> Not Finished in time
				if(runtimes.equals("DNF") || runtimes.startsWith("Command")){
					//set the running times to 20 Minutes
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				} else {
					runtime = runtimes.split(" ");
					// Only the second time is capped. For example, "3.1 1500.2 9" becomes "3.1
					// 1200 9", and the first and third values are kept as they are.
					if(Double.parseDouble(runtime[1]) > 1200){
						runtime[1] = "1200";
					}
				}
				// A runtime line with only two tokens is treated as a timeout, which replaces all
				// three times with 1200.
				if(runtime.length == 2){
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				}
				out = out.concat(runtime[0]+"\t"+runtime[1]+"\t"+runtime[2]);
				// Applies only when no value field came before the times. The two "-" placeholders
				// keep the row at five columns so the merged columns stay aligned.
				if(out.equals("1200\t1200\t1200")){
					out = "-\t-\t" + out;
				}
				result.add(out);
				out = "";
			}
			s = bR.readLine();
		}
		
		bR.close();
		
		return result;
	}
	
	/**
	 * Each row holds the count from the forest line and three times, and the runtime line closes
	 * it. The runtime handling is the same as in parseMyFile, except that a two-token line is not
	 * replaced.
	 */
	private static Vector<String> parseMAFFile(String filePath) throws IOException {
	
		Vector<String> result = new Vector<String>();
		
		String forestPrefix = "Maximum agreement forest has";
		String runtimePrefix = "Running Time: ";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		String[] runtime;
		while (s != null) {
			if (s.startsWith(forestPrefix)) {
				// The line is split on spaces and its fifth token is parsed as an integer and
				// reduced by one, so a fifth token of 4 gives 3. A token that is not an integer
				// throws NumberFormatException.
				out = out.concat(String.valueOf(Integer.parseInt(s.split(" ")[4])-1) + "\t");
			}
			if (s.startsWith(runtimePrefix)){
				String runtimes = s.substring(runtimePrefix.length());
				//Check for "DNF" Output -> Not Finished in time
				if(runtimes.equals("DNF") || runtimes.startsWith("Command")){
					//set the running times to 20 Minutes
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				} else {
					runtime = runtimes.split(" ");
					if(Double.parseDouble(runtime[1]) > 1200){
						runtime[1] = "1200";
					}
				}
				out = out.concat(runtime[0]+"\t"+runtime[1]+"\t"+runtime[2]);
				if(out.equals("1200\t1200\t1200")){
					out = "-\t-\t" + out;
				}
				result.add(out);
				out = "";
			}
			s = bR.readLine();
		}
		
		bR.close();
		
		return result;
	}

	
	/**
	 * Builds one row per run from the hybridization count and three times. The runtime handling is
	 * the same as in parseMAFFile.
	 */
	private static Vector<String> parseTerminusFile(String filePath) throws IOException {
		
		Vector<String> result = new Vector<String>();
		
		String hybridizationPrefix = "// HYBRIDIZATION NUMBER =";
		String runtimePrefix = "Running Time: ";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		String[] runtime;
		// only every second "HYBRIDIZATION NUMBER" line is recorded
		boolean seenFirst = false;
		while (s != null) {
			if (s.startsWith(hybridizationPrefix)) {
				// Only the second line of each pair is recorded, and the +1 skips the space after
				// the prefix.
				if (seenFirst) {
					out = out.concat(s.substring(hybridizationPrefix.length()+1) +"\t");
					seenFirst = false;
				} else {
					seenFirst = true;
				}
			}
			if (s.startsWith(runtimePrefix)){
				String runtimes = s.substring(runtimePrefix.length());
				//Check for "DNF" Output -> Not Finished in time
				if(runtimes.equals("DNF") || runtimes.startsWith("Command")){
					//set the running times to 20 Minutes
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				} else {
					runtime = runtimes.split(" ");
					if(Double.parseDouble(runtime[1]) > 1200){
						runtime[1] = "1200";
					}
				}
				out = out.concat(runtime[0]+"\t"+runtime[1]+"\t"+runtime[2]);
				if(out.equals("1200\t1200\t1200")){
					out = "-\t-\t" + out;
				}
				result.add(out);
				out = "";
			}
			s = bR.readLine();
		}
		
		bR.close();
		
		return result;
	}
	
	/**
	 * Each row starts with the six fields from a path line, then the hybridization and network
	 * values, and is closed by either the timeout line or a runtime line.
	 */
	private static Vector<String> parseDendroFile (String filePath) throws IOException {
		
		Vector<String> result = new Vector<String>();
		

		//Parse the running Times
		String runtimePrefix = "Running Time: ";
		//Parse the number of reticulations reported
		String hybridizationPrefix = "Message - Hybridization number:";
		//Parse the number of networks reported
		String networksPrefix = "Total networks:";
		
		//my own DNF
		String dnfPrefix = "Running Time: 1200";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		String[] runtime;
		
		//counts the runs per input, cycling from 1 to 10
		int number = 0;
		
		while (s != null) {
			if (s.startsWith(hybridizationPrefix)){
				out = out.concat(s.substring(hybridizationPrefix.length()+1) +"\t");
			}
			if (s.startsWith(networksPrefix)){
				out = out.concat(s.substring(networksPrefix.length()+1) +"\t");
			}
			// This check must come before the general runtime check, because the timeout line also
			// starts with the runtime prefix and would otherwise be split into times.
			if (s.startsWith(dnfPrefix)){
				out = out.concat("-\t-\t1200\t1200\t1200");
				result.add(out);
				out = "";
			} else if (s.startsWith(runtimePrefix)){
				runtime = s.substring(runtimePrefix.length()).split(" ");
				out = out.concat(runtime[0]+"\t"+runtime[1]+"\t"+runtime[2]);
				// Turns the ">1205s" timeout marker into 1200 so that the column stays numeric.
				out = handlePIRNOutput(out);
				result.add(out);
				out = "";
			}
			 else if (s.startsWith(p)) {
				String pathPrefix = p;
				//find String Part between (without) the prefix and the postfix (InputTrees)
				int k0 = s.indexOf(" InputTrees");
				String s0 = s.substring(p.length(),k0);
				pathPrefix = pathPrefix.concat(s0 + " InputTrees/");

				//find String Part between (without) the prefix (InputTrees) and the postfix (lcaDist)
				int k1 = s.indexOf(" lcaDist");
				String s1 = s.substring(pathPrefix.length(), k1);
				pathPrefix = pathPrefix.concat(s1 + " lcaDist/");
				
				//find corresponding PopFactor-Value
				int k2 = s.indexOf(" popFactor");
				String s2 = s.substring(pathPrefix.length(), k2);;
				pathPrefix = pathPrefix.concat(s2 + " popFactor/");
				
				//find String Part between (without) the prefix (popFactor) and the postfix (Leaves)
				int k3 = s.indexOf(" Leaves");
				String s3 = s.substring(pathPrefix.length(), k3);
				pathPrefix = pathPrefix.concat(s3 + " Leaves/");

				//find String Part between (without) the prefix (Leaves) and the postfix (retNumber)
				int k4 = s.indexOf(" retNumber");
				String s4 = s.substring(pathPrefix.length(), k4);
				pathPrefix = pathPrefix.concat(s4 + " retNumber/");
					
				// The counter starts at 0, so the first path line gets 1. After 10 it wraps back
				// to 1, which numbers the runs of each parameter set from 1 to 10.
				number = (number >= 10) ? 1 : number+1;
				out = out.concat(s0+"\t"+s1+"\t"+s2+"\t"+s3+"\t"+s4+"\t"+number+"\t");
			}
			s = bR.readLine();
		}

		bR.close();

		return result;
		
	}
	
	/**
	 * The replacement is purely textual, so every ">1205s" anywhere in the row is changed.
	 */
	private static String handlePIRNOutput(String out) {
		out = out.replace(">1205s", "1200");
		return out;
	}
	
}
