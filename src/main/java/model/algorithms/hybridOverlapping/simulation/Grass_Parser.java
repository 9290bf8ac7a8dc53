package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/*
 * Parser used to create result tables.
 * This program reads the Java-Runtime values and prints them into the result-lines as LaTeX table rows. 
 */

public class Grass_Parser {

	
	//prefix of the input file paths
	private static String p = "/home/proj/biocluster/stud/exampleuser/Multi_Grass/";
	private static String myFile = "/home/proj/biocluster/stud/exampleuser/Multi_Grass/Simulate_out_3.txt";
	
	public static void main(String[] args) throws IOException{
		Vector<String> myResults = Grass_Parser.parseMyFile(Grass_Parser.myFile);
		String out = "";
		for (int i = 0; i < myResults.size(); i++) {
			out = out.concat(myResults.get(i));
		}
		System.out.println(out);
	}
	
	/**
	 * Turns each entry (path line, optional reticulation and Java runtime lines, then an empty
	 * line) into a LaTeX row. Rows are grouped by the word count of the file name. Only counts 2
	 * to 6 are printed. An entry not closed by an empty line before end of file is never added.
	 */
	private static Vector<String> parseMyFile (String filePath) throws IOException {
		Vector<String> result = new Vector<String>();
		//we have to sort the results for the leaf-sets
		HashMap<Integer,Vector<String>> sizeToResult = new HashMap<Integer, Vector<String>>();
		for (int i = 2; i <= 6; i++) {
			sizeToResult.put(i, new Vector<String>());
		}
	
		String reticulationPrefix = "Reticulation Number: ";
		String javaRuntimePrefix = "Java Runtime: ";
	
		String out = "";
		
		FileReader fR = new FileReader(new File(filePath));
		BufferedReader bR = new BufferedReader(fR);
		String s = bR.readLine();
		boolean hasResult = false;
		int size = -1;
		
		while (s != null) {
			if (s.startsWith(p)){
				String[] split = s.split("/");
				int k = split.length;
				// For example, 'a_b_c.txt' becomes 'a b c', giving size 3.
				String name = split[k-1].replace("_", " ").replace(".txt", "");
				size = name.split(" ").length;
				out = out.concat(name + " & ");
			}
			if (s.startsWith(reticulationPrefix)){
				hasResult = true;
				out = out.concat(s.substring(reticulationPrefix.length()) +" & & ");
			}
			if (s.startsWith(javaRuntimePrefix)){
				String javaRuntimes = s.substring(javaRuntimePrefix.length());
				out = out.concat(javaRuntimes);
			}
			if (s.isEmpty()){
				//an empty line ends the current entry
				if (!hasResult){
					out = out.concat(" & - & - & -");
				}
				out = out.concat(" \\\\");
				Vector<String> res = sizeToResult.computeIfAbsent(size, key -> new Vector<String>());
				// Stored rows end in '\n' and the key never does, so the search never matches and
				// every row is placed at index 0.
				int index = Collections.binarySearch(res, out);
				index = index < 0 ? 0 : index;
				res.add(index, out+"\n");
				hasResult = false;
				out = "";
			}
		
			s = bR.readLine();
		}
		
		bR.close();
		
		//finally add the results to the vector
		
		for (int i = 2; i <= 6; i++) {
			// Because every row went in at index 0, reading each group backwards restores file
			// order. Groups come out from 2 to 6 words.
			for (int j = sizeToResult.get(i).size() - 1; j >= 0; j--) {
				result.add(sizeToResult.get(i).get(j));
			}
		}
		
		return result;
	}
}
