package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Parses the output-tables for the PIRN-Tool and the Multifurcating Tool (own implementation)
 * in order to merge both outputs and compare the methods.
 */
public class Multi_Parser_withoutCR {
	
	private static String pirnFile = "/home/proj/biocluster/stud/exampleuser/Multi_Syn_Pirn/Result/Result1.0/PIRN_out_5.txt";

	private static String myFile = "/home/proj/biocluster/stud/exampleuser/Multi_Syn_TestSet/Simulate_out_5.txt";
	
	private static String p = "/home/proj/biocluster/stud/exampleuser/Multi_Syn_Pirn/Synthetic_MultiTestSet/";
	
	private static File outFile = new File("/home/users/exampleuser/Doctor_Thesis/Multiple_Binary_Trees/Figs_BMC/plot_files/5-Matrix.txt");
	
	/**
	 * Pairs the i-th PIRN row with the i-th own row. Rows past the shorter table are dropped, and
	 * outFile is overwritten.
	 */
	public static void main(String[] args) throws IOException {
		Vector<String> pirnResults = Multi_Parser_withoutCR.parsePIRNFile(Multi_Parser_withoutCR.pirnFile);
		Vector<String> myResults = Multi_Parser_withoutCR.parseMyFile(Multi_Parser_withoutCR.myFile);
		
		String out = "";
		int size = Math.min(pirnResults.size(), myResults.size());
		
		
		for (int i = 0; i < size; i++) {
			out = out.concat(pirnResults.get(i));
			// PIRN rows already end in a tab, so this separator leaves an empty column between the
			// two tools.
			out = out.concat("\t"+myResults.get(i)+"\n");
		}
			
		System.out.println(out);	

		FileWriter fW = new FileWriter(Multi_Parser_withoutCR.outFile);
		fW.write(out);
		fW.close();
	}
	
	/**
	 * Builds one row per 'Running Time' line: reticulation number, then three runtimes. Runtimes
	 * are not capped here.
	 */
	private static Vector<String> parseMyFile (String filePath) throws IOException {
		Vector<String> result = new Vector<String>();
	
		// The prefix has no trailing space, so the stored value keeps its leading space.
		String reticulationPrefix = "Reticulation Number:";
		String runtimePrefix = "Running Time: ";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		String[] runtime;
		
		while (s != null) {
			if (s.startsWith(reticulationPrefix)) {
				// Either branch yields an empty string, so anything collected before the
				// reticulation line is dropped.
				out = (out.isEmpty() ? out : "");
				out = out.concat(s.substring(reticulationPrefix.length()) +"\t");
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
				}
				else {
					runtime = runtimes.split(" ");;
				}
				// A two-value runtime line is handled like an unfinished run.
				if(runtime.length == 2) {
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				}
				out = out.concat(runtime[0]+"\t"+runtime[1]+"\t"+runtime[2]);
				// Only runtimes were collected, so a '-' keeps the row at four columns.
				if(out.equals("1200\t1200\t1200")){
					out = "-\t" + out;
				}
				result.add(out);
				out = "";
			}
			s = bR.readLine();
		}
		
		bR.close();
		
		return result;
	}

	private static Vector<String> parseOnlyMyFile (String filePath) throws IOException {
		
		Vector<String> result = new Vector<String>();
		
		String reticulationPrefix = "Reticulation number:";
		String runtimePrefix = "Running Time: ";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		String[] runtime;
		
		while (s != null) {
			if(s.startsWith(reticulationPrefix)){
				out = out.concat(s.substring(reticulationPrefix.length()) +"\t");
			}
			
			else if (s.startsWith(runtimePrefix)){
				String runtimes = s.substring(runtimePrefix.length());
				//Check for "DNF" Output -> Not Finished in time
				if(runtimes.equals("DNF")){
					//set the running times to 20 Minutes
					runtime = new String[2];
					runtime[0] = "1200";
					runtime[1] = "1200";
				}
				else {
					runtime = runtimes.split(" ");
				}
				out = out.concat(runtime[0]+"\t"+runtime[1]);
				if(out.equals(runtime[0]+"\t"+runtime[1])){
					out = "-" + "\t" + out;
				}
				result.add(out);
				out = "";
			}
			else if (s.startsWith(p)) {
				String pathPrefix = p;
				out = out.concat(s);
			}
			s = bR.readLine();
		}

		bR.close();

		return result;
	}
	
	/**
	 * Builds one row per runtime line: five path values, the minimum reticulation number (0 if
	 * none was reported) and the runtime, each followed by a tab.
	 */
	private static Vector<String> parsePIRNFile (String filePath) throws IOException {
		Vector<String> result = new Vector<String>();
		
		String runtimePrefix = "Runtime: ";
		String minReticulationPrefix = "The minimum number of reticulation =";
		
		String commandPrefix = "Runtime: Command";
		
		String out = new String();
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		
		boolean seenMinimum = false;
		
		while (s != null) {
			//entry for the real solution (except timeouts)
			if (s.startsWith(minReticulationPrefix)) {
				// The +1 skips the space after '='.
				out = out.concat(s.substring(minReticulationPrefix.length()+1) + "\t");
				seenMinimum = true;
			}
			
			// Tested first because these lines also start with 'Runtime: '. A timeout gets '-' for
			// the number and 1200 for the runtime.
			if (s.startsWith(commandPrefix)){
				//no result achieved in time
				out = out.concat("-\t1200\t");
				//result entry added
				result.add(out);
				out = "";
			}
			//regular runtime entry
			else if (s.startsWith(runtimePrefix)){
				//cut off the prefix and the following 8 characters
				String runtime = s.substring(runtimePrefix.length()+8);
				//no minimum reported, so the reticulation number is set to 0
				if (!seenMinimum){
					out = out.concat("0\t");
				}
				out = out.concat(runtime+"\t");
				
				result.add(Multi_Parser_withoutCR.handlePIRNOutput(out));
				out = "";
			}
			//path-entry found, store relevant parts
			else if (s.startsWith(p)) {
				String pathPrefix = p;
				//find String Part between (without) the prefix and the postfix (InputTrees)
				int k0 = s.indexOf(" InputTrees");
				String s0 = s.substring(p.length(),k0);
				pathPrefix = (pathPrefix.concat(s0 + " InputTrees/"));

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
					
				// Reset on each path line so a minimum from the previous entry is not carried
				// over.
				seenMinimum = false;
				out = out.concat(s0+"\t"+s1+"\t"+s2+"\t"+s3+"\t"+s4+"\t");
			}
			s = bR.readLine();
		}

		bR.close();

		return result;
	}
	
	/**
	 * A '>1205s' runtime is written as 1200, the same value used for timeouts in the other
	 * parsers.
	 */
	private static String handlePIRNOutput(String out) {
		out = out.replace(">1205s", "1200");
		return out;
	}
}
