/*
 * Turns the command-line arguments into a validated input file, optional output file, mode, output
 * format and core count, then hands the input to HybridLauncher for "hNum"/"hNet" or to
 * RerootLauncher for "reroot". It then builds a text summary from whichever result object is
 * non-null and writes it to the output file or to standard output. Every path ends the JVM through
 * System.exit, so callers never regain control after run.
 */
package cmdLine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.rerooting.RerootByHNumber;
import model.util.graph.MyPhyloTree;

/**
 * This class realizes the command line parser for the application Hybroscale,
 * i.e., processes the input and output parameters and starts the computation 
 * using the respective methods provided by the classes in HybridLauncher.java 
 * or RerootLauncher.java
 * 
 */
public class CommandLineParser {
	
	/**
	 * Parses the arguments, checks them, runs the chosen computation, reports the result and ends
	 * the JVM. Every error path of this class exits with status 1, and help and the success path exit with status 0.
	 */
	public void run(String[] args) {
		
		// Help is recognised only when it is the sole argument; among other arguments "-h" falls
		// through the switch and is ignored.
		if(args.length == 1 && (args[0].equals("-h") || args[0].equals("-help"))) {
			exit(true);
		}
		
		String inputOption = "";
		String outputOption = "";
		String modeOption = "";
		String formatOption = "";
		String cores = "";
		boolean upperBound = false;
		boolean verbose = false;

		// The loop does not skip an option's value, so each value is also matched as a flag: "-o
		// --v" sets verbose as well as the output path. Unknown arguments are ignored, and a
		// repeated option keeps its last value.
		for(int i=0; i<args.length;i++) {
			String arg = args[i];
			
			switch(arg) {
			case "-i":
				// A value option given as the final argument has no value, which counts as a
				// syntax error.
				if(i==args.length-1) exit(false);
				inputOption = args[i+1];
				break;
				
			case "-o":
				if(i==args.length-1) exit(false);
				outputOption = args[i+1];
				break;
				
			case "-mode":
				if(i==args.length-1) exit(false);
				modeOption = args[i+1];
				break;
				
			case "-cores":
				if(i==args.length-1) exit(false);
				cores = args[i+1];
				break;
				
			case "-format":
				if(i==args.length-1) exit(false);
				formatOption = args[i+1];
				break;
				
			case "--upperBound":
				upperBound = true;
				break;
				
			case "--v":
				verbose = true;
				break;
				
			}
		}
		
		// process options
		File inputFile = null;
		File outputFile = null;		
		String mode, format;
		
		// parseFile ends the process itself when the input path does not exist, including when
		// "-i" was never given and the path is empty.
		inputFile = parseFile(inputOption,"Input");
		if(inputFile == null) exit(false);
		
		// Without "-o" outputFile stays null and the summary goes to standard output.
		if(!outputOption.isEmpty()) {
			outputFile = parseFile(outputOption,"Output");			
		}
		
		mode = "hNet"; //default value
		if(!modeOption.isEmpty()) {
			mode = modeOption;
		}
		if(!(mode.equals("hNum") || mode.equals("hNet") || mode.equals("reroot")) ) {
			System.err.println("Error: Wrong mode option '"+modeOption+"'!\n");
			exit(false);
		}	
		
		format = "norm"; //default value
		if(!formatOption.isEmpty()) {
			format = formatOption;
		}
		if(!(format.equals("norm") || format.equals("ext")|| format.equals("none")) ) {
			System.err.println("Error: Wrong format option '"+formatOption+"'!\n");
			exit(false);
		}
		
		// The default leaves one processor free, for example 8 available processors give 7. A
		// "-cores" value is passed on without any range check.
		int numOfCores = Runtime.getRuntime().availableProcessors()-1;
		if(!cores.isEmpty()) {
			try {
				numOfCores = Integer.parseInt(cores);
			}
			catch(NumberFormatException e) {
				System.err.println("Error: Wrong cores option '"+cores+"'!\n");
				exit(false);
			}
		}
		
		// start actual computation here

		HybridManager hManager = null;
		RerootByHNumber rManager = null;
		
		// Mode validation above leaves "reroot" as the only value that reaches the else branch.
		if(mode.equals("hNum") || mode.equals("hNet")) {
			HybridLauncher hLauncher = new HybridLauncher();
			hManager = hLauncher.run(inputFile, numOfCores, mode, upperBound, verbose);
			
			if(hManager == null) {
				System.exit(1);
			}
		}
		else {
			RerootLauncher rLauncher = new RerootLauncher();
			rManager = rLauncher.run(inputFile, numOfCores, mode, verbose);
		}

		// result summary in stringbuffer
		StringBuffer buff = new StringBuffer();
		// The pattern gives day.month.year, the literal "at", then hours:minutes:seconds followed
		// by a trailing space.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();

		if(verbose)
			buff.append("-----\n");
		buff = buff.append(dateFormat.format(currentTime)+"\n");
		

		
		if(hManager != null) {
			buff = buff.append("Hybridization Number: "+hManager.getHybridNumber()+"\n");
			buff = buff.append("#Cores: "+hManager.getCores()+"\n");
			buff = buff.append("Runtime: "+hManager.getRuntime()+"s\n");
			
			
			// In "hNum" mode the summary carries only the number, core count and runtime, without
			// networks.
			if(mode.equals("hNet")) {
				buff = buff.append("#Networks: "+hManager.getNetworks().size()+"\n");
				if(!format.equals("none")) {				
					for(MyPhyloTree h : hManager.getNetworks()) {
						// "norm" uses toBracketString and "ext" uses toMyBracketString. For
						// rerooted trees below, both formats use toBracketString.
						if(format.equals("norm"))
							buff = buff.append(h.toBracketString()+"\n");
						else
							buff = buff.append(h.toMyBracketString()+"\n");
					}
				}
			}
		}
		
		if(rManager != null) {
			buff = buff.append("Rerooted Hybridization Number: "+rManager.getMinHNumber()+"\n");
			buff = buff.append("#Cores: "+rManager.getCores()+"\n");
			buff = buff.append("Runtime: "+rManager.getRuntime()+"s\n");
			buff = buff.append("#Trees: "+rManager.getBestTreeSets().size()+"\n");			
			if(!format.equals("none")) {				
				// Each best tree set prints one tree per line, and a blank line separates one set
				// from the next.
				for(MyPhyloTree[] trees : rManager.getBestTreeSets()) {
					for(MyPhyloTree t : trees) {
						buff = buff.append(t.toBracketString()+"\n");					
					}
					buff = buff.append("\n");
				}
			}
		}
		
		if(outputFile != null) {
			try {
				// FileWriter overwrites any existing content. Any failure while writing ends the
				// process with status 1.
				BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
				writer.write(buff.toString());
				writer.close();
				System.out.println("Computation successful - Result written to: "+outputFile.getAbsolutePath()+"\n");
			} catch (Exception e) {
				System.err.println("Error: Could not write output file '"+outputFile+"'!");
				System.exit(1);
			}
		}
		else {
			System.out.println(buff.toString());
			
		}
			
		// Ends the JVM explicitly with status 0 once the summary has been written or printed.
		System.exit(0);
		
	}
	
	
	/**
	 * The help flag only suppresses the leading error line. The usage text always goes to standard
	 * output.
	 */
	private void printOptions(boolean help) {
		if(!help) System.out.println("Error: Wrong Syntax!");
		System.out.println("Syntax:");
		System.out.println("java -jar Hybroscale.jar -i <inputfile> [-o <outputfile>] [-mode <hNum|hNet>] [--upperBound] [-cores <#cores>] [-format <norm|ext|none>]");
		System.out.println("Options:");
		System.out.println("-i <inputfile> \t\t path to input file containing ONE newick string per line");
		System.out.println("-o <outputfile> \t path to output file (default is StdOut) ");
		System.out.println("-mode <hNet|hNum> \t compute hybridization number or networks (default is hNet)");
		System.out.println("\t hNet: \t compute all hybridization networks");
		System.out.println("\t hNum: \t compute hybridization number");
		System.out.println("--upperBound \t compute just an upper bound");
		System.out.println("-cores <#cores> \t number of available cores (default is #cores minus one)");
		System.out.println("-format <norm|ext|none>  format of newick strings (default is normal)");
		System.out.println("\t norm: \t normal newick format");
		System.out.println("\t ext: \t extended newick format including edge labels");
		System.out.println("\t none: \t just the number of networks is reported");
		
	}

	
	/**
	 * Ends the process with status 0 for help and status 1 for syntax errors.
	 */
	private void exit(boolean help) {
		printOptions(help);
		System.exit(help ? 0 : 1);
	}

	
	/**
	 * Returns a File for any path that passes its checks and never returns null. An input path
	 * must already exist. A missing output path is created empty here, and any failure to create
	 * it ends the process with status 1.
	 */
	private File parseFile(String inputOption, String type) {
		File inputFile = new File(inputOption);	
		if(!inputFile.exists() && type.equals("Input")) {
			System.err.println("Error: "+type+"file '"+inputOption+"' does not exist!");
			System.exit(1);
		}
		
		if(type.equals("Output") && !inputFile.exists() ) {
			try {
				inputFile.createNewFile();
			}
			catch(IOException e) {
				System.err.println("Error: "+type+"file '"+inputOption+"' could not be created!");
				System.exit(1);
			}
		}
		else {
			return inputFile;
		}
		
		return inputFile;
	}
	

}
