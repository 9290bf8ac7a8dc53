/*
 * Splits the file named by the first argument into blocks separated by lines starting with "Data".
 * Only lines that begin with "(" are kept, and each non-empty block is written to 6-<n>.txt beside
 * the input, numbering from 1.
 */
package testArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PIRN_Parser {
	
	public static void main(String[] args) {
		
		try {
			
			File f = new File(args[0]);
			BufferedReader buf = new BufferedReader(new FileReader(f));
			String outFolder = f.getAbsoluteFile().getParentFile().toString();
			
			int counter = 1;
			String s = "";
			
			String l;
			while( (l = buf.readLine()) != null){
				if(l.startsWith("Data")){
					if(!s.isEmpty()){
						writeFile(s, counter++, outFolder);
						s = "";
					}
				} else if(l.startsWith("(")){
					s = s.concat(l+"\n");
				}
			}
			// The last block has no following Data line, so it is written after the loop.
			if(!s.isEmpty()){
				writeFile(s, counter++, outFolder);
			}
			
			buf.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	private static void writeFile(String s, int counter, String folder) throws IOException {
		File f = new File(folder+ "/6-"+counter+".txt");
		FileWriter fW = new FileWriter(f);
		fW.write(s);
		fW.close();
	}
	
}
