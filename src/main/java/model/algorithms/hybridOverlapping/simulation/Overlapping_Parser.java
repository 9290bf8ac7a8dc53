/*
 * Compares two logs of runs on the same simulated test sets and prints a tab-separated row per
 * test. parsePIRNFile turns the first log into rows of five test parameters, a reticulation number
 * and runtimes. parseMyFile turns the second log into rows of a reticulation number and three
 * runtimes. main joins the i-th rows of both, so the two logs must list the tests in the same
 * order. It prints all joined rows, then again those whose two integer reticulation numbers
 * differ.
 */
package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class Overlapping_Parser {

	private static String pirnFile;

	private static String myFile;

	/**
	 * Prefix of the test-set path lines in the first log; the rest of such a line holds the five
	 * test parameters.
	 */
	private static String p = "/home/proj/biocluster/stud/jdoe/PIRNs/Synthetic_MultiTestSet2.0/";

	private static String pirnFile3 = "/home/proj/biocluster/stud/jdoe/PIRNs/Simulate_out_3.txt";

	private static String myFile3 = "/home/proj/biocluster/stud/jdoe/Multi_Syn_TestSet/Results/Sept_2015/Simulate_out_3.txt";

	private static String pirnFile4 = "/home/proj/biocluster/stud/jdoe/PIRNs/Simulate_out_4.txt";

	private static String myFile4 = "/home/proj/biocluster/stud/jdoe/Multi_Syn_TestSet/Results/Sept_2015/Simulate_out_4.txt";

	private static String pirnFile5 = "/home/proj/biocluster/stud/jdoe/PIRNs/Simulate_out_5.txt";

	private static String myFile5 = "/home/proj/biocluster/stud/jdoe/Multi_Syn_TestSet/Results/Sept_2015/Simulate_out_5.txt";

	public static void main(String[] args) throws IOException {

		// Runs once, with j equal to 3; the ternaries pick the file pair for 3, 4 or 5.
		for (int j = 3; j < 4; j++) {
			pirnFile = j == 3 ? pirnFile3 : j == 4 ? pirnFile4 : pirnFile5;
			myFile = j == 3 ? myFile3 : j == 4 ? myFile4 : myFile5;
			Vector<String> pirnResults = parsePIRNFile(pirnFile);
			Vector<String> myResults = parseMyFile(myFile);
			// Rows beyond the shorter list are dropped.
			int size = Math.min(pirnResults.size(), myResults.size());
			String out = "";
			for (int i = 0; i < size; i++) {
				out = out.concat(pirnResults.get(i));
				out = out.concat("\t" + myResults.get(i) + "\n");
			}
			System.out.println(out);
			System.out.println("\nDifferent Reticulation Number:");
			for (String line : out.split("\n")) {
				String[] entries = line.split("\t");
				// Column 5 is the first log's reticulation number and column 8 the second's,
				// because a first-log row ends in a tab and another tab is added before the second
				// row, leaving column 7 empty. Rows are compared only when the first number has no
				// decimal point and is not - or 0, and the second is not -.
				if (!entries[5].contains(".") && !entries[5].equals("-")
						&& !entries[5].equals("0") && !entries[8].equals("-")) {
					if (!entries[5].equals(entries[8]))
						System.out.println(line);
				}
			}

			System.out.println("");
		}

	}

	/**
	 * Builds one row per Running Time line from the preceding Reticulation Number line, e.g.
	 * 'Reticulation Number: 4' then 'Running Time: 0.5 12.3 3' gives 4\t0.5\t12.3\t3.
	 */
	@SuppressWarnings("resource")
	private static Vector<String> parseMyFile(String filePath)
			throws IOException {
		Vector<String> result = new Vector<String>();
		String reticulationPrefix = "Reticulation Number:";
		String runtimePrefix = "Running Time: ";
		String out = new String();
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		for (String s = bR.readLine(); s != null; s = bR.readLine()) {
			if (s.startsWith(reticulationPrefix)) {
				// Either branch leaves out empty, so a new reticulation line discards any
				// unfinished row; the extra 1 below skips the space after the colon.
				out = out.isEmpty() ? out : "";
				out = out.concat(s.substring(reticulationPrefix.length() + 1) + "\t");
			}
			if (s.startsWith(runtimePrefix)) {
				String runtimes = s.substring(runtimePrefix.length());
				String[] runtime;
				// DNF or a Command message counts as 1200 in all three runtime fields, as does a
				// two-token line below.
				if (runtimes.equals("DNF") || runtimes.startsWith("Command")) {
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				} else {
					runtime = runtimes.split(" ");
					// runtimes above 1200 are capped
					if (Double.parseDouble(runtime[1]) > 1200)
						runtime[1] = "1200";
				}
				if (runtime.length == 2) {
					runtime = new String[3];
					runtime[0] = "1200";
					runtime[1] = "1200";
					runtime[2] = "1200";
				}
				out = out.concat(runtime[0] + "\t" + runtime[1] + "\t"
						+ runtime[2]);
				// The row is only 1200s when no reticulation line preceded it; then - fills the
				// reticulation column so the later columns keep their positions.
				if (out.equals("1200\t1200\t1200"))
					out = "-\t" + out;
				result.add(out);
				out = "";
			}

		}
		bR.close();
		return result;
	}

	/**
	 * Emits a row at each Command line, with - and 1200 as its last two fields, and at each
	 * Running Time line without Seconds, after the parameters and reticulation number gathered
	 * since the last row.
	 */
	@SuppressWarnings("resource")
	private static Vector<String> parsePIRNFile(String filePath)
			throws IOException {
		Vector<String> result = new Vector<String>();
		String runtimePrefix = "Running Time: ";
		String reticulationPrefix = "Best Reticulation Number =";
		String commandPrefix = "Runtime: Command";
		String out = new String();
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		// whether a reticulation number was seen since the last test-set path line
		String s = bR.readLine();
		boolean seenReticulation = false;
		for (; s != null; s = bR.readLine()) {
			if (s.startsWith(reticulationPrefix)) {
				out = out.concat(s.substring(reticulationPrefix.length() + 1) + "\t");
				seenReticulation = true;
			}
			if (s.startsWith(commandPrefix)) {
				out = out.concat("-\t1200\t");
				result.add(out);
				out = "";
			}
			else if (s.startsWith(runtimePrefix) && !s.contains("Seconds")) {
				String runtime = s.substring(runtimePrefix.length());
				// A two-value timeout is widened to three 1200s.
				if (runtime.equals("1200 1200"))
					runtime = "1200 1200 1200";
				// Without a reticulation line for this test, 0 fills that column, and main's
				// comparison then skips the row.
				if (!seenReticulation)
					out = out.concat("0\t");
				out = out.concat(runtime + "\t");
				result.add(handlePIRNOutput(out));
				out = "";
			}

			else if (s.startsWith(p)) {
				// extract the test set parameters from the path line
				String pathPrefix = p;
				// Each step cuts from the end of the prefix rebuilt so far up to the next marker,
				// so the markers must appear in this order, e.g. p + '2 InputTrees/10 lcaDist/0.5
				// popFactor/20 Leaves/5 retNumber/1.txt' yields 2, 10, 0.5, 20 and 5.
				int k0 = s.indexOf(" InputTrees");
				String s0 = s.substring(p.length(), k0);
				pathPrefix = pathPrefix.concat(s0 + " InputTrees/");
				int k1 = s.indexOf(" lcaDist");
				String s1 = s.substring(pathPrefix.length(), k1);
				pathPrefix = pathPrefix.concat(s1 + " lcaDist/");
				int k2 = s.indexOf(" popFactor");
				String s2 = s.substring(pathPrefix.length(), k2);
				pathPrefix = pathPrefix.concat(s2 + " popFactor/");
				int k3 = s.indexOf(" Leaves");
				String s3 = s.substring(pathPrefix.length(), k3);
				pathPrefix = pathPrefix.concat(s3 + " Leaves/");
				int k4 = s.indexOf(" retNumber");
				String s4 = s.substring(pathPrefix.length(), k4);
				pathPrefix = pathPrefix.concat(s4 + " retNumber/");
				seenReticulation = false;
				out = out.concat(s0 + "\t" + s1 + "\t" + s2 + "\t" + s3 + "\t"
						+ s4 + "\t");
			}

		}
		bR.close();
		return result;
	}

	/**
	 * Replaces the >1205s timeout mark with 1200 anywhere in the row.
	 */
	private static String handlePIRNOutput(String out) {
		out = out.replace(">1205s", "1200");
		return out;
	}

}
