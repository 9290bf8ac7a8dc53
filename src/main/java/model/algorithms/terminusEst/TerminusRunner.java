/*
 * Runs the Terminus estimate on copies of two phylogenetic trees. Inner labels are cleared and
 * leaf labels become shared integers. Both trees are written one per line to a temporary file
 * beside the code location, and that file is streamed to TerminusEstV3 together with the lower
 * bound. The returned value is kept as hyb, which stays -1 if any step throws.
 */
package model.algorithms.terminusEst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.CodeSource;
import java.util.HashMap;

import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * communication tool for the Terminus method
 * 
 */

public class TerminusRunner {
	private boolean firstRun =true;

	private int hyb=-1;
	
	private int leafCounter=0;
	private HashMap<String, Integer> leafToNumber= new HashMap<>();

		
	public TerminusRunner(MyPhyloTree t1, MyPhyloTree t2, int lowerBound){
		leafToNumber= new HashMap<>();
		leafCounter=0;
		hyb =-1;

		try{

		MyPhyloTree p1 = new MyPhyloTree(t1);
		MyPhyloTree p2 = new MyPhyloTree(t2);
		
		//remove internal evaluation		
		clearInnerLabels(p1);
		clearInnerLabels(p2);
		
		final CodeSource codeSource = TerminusRunner.class.getProtectionDomain().getCodeSource();
		final File jarFile = new File( codeSource.getLocation().toURI().getPath());		
		
		int r = (int) Math.ceil(Math.random()*1000);
		File f = new File(jarFile.getParentFile().getPath()+"/TerminalTmp"+r+".txt");
				
		FileWriter fW = new FileWriter(f); 
		fW.write(p1+";\n");
		fW.write(p2+";\n");
		fW.flush();
		fW.close();
		InputStream inputStream = new FileInputStream(f.getAbsolutePath());
		String[] args = new String[0];
		hyb = TerminusEstV3.main(args, inputStream , lowerBound);
		
	
		f.delete();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * leafToNumber is shared across both calls, so equal leaf labels get equal numbers: leaves A,B
	 * in the first tree become 0,1, and leaves B,C in the second become 1,2.
	 */
	private void clearInnerLabels(MyPhyloTree p){
		for(MyNode v:p.getNodes()){
			if(v.getOutDegree()!=0){
				v.setLabel("");
			}else {
				if(!leafToNumber.containsKey(v.getLabel())){
					leafToNumber.put(v.getLabel(), leafCounter);
					v.setLabel(""+leafCounter);
					leafCounter++;
				}else {	      
					v.setLabel(""+leafToNumber.get(v.getLabel()));
				}
			}
		}

	}

	
	public int getHyb() {
		return hyb;
	}

}
