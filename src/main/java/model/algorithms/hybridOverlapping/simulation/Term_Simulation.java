package model.algorithms.hybridOverlapping.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class Term_Simulation {
	
	private static String rootLocation= "/home/users/researcher/HybridNetworks/Dataset/Synthetic_DataSet";
	/**
	 * Each combination of the lcaVec, leafVec and retVec values selects one data set directory.
	 */
	private static int[] lcaVec= {3};
	private static int[] leafVec= {50};
	private static int[] retVec= {15,20};
	
	private static int cores= 7;
	private static HybridManager.Computation compValue= HybridManager.Computation.EDGE_NUMBER;
	
	
	
	public static void main(String[] args)
	{
		
		for(int lcaNumber: lcaVec)
		{
			for(int leaves:leafVec)
			{
				for(int retNumber:retVec)
				{
					// Reads the files 1.txt to 10.txt of every data set.
					for(int k=1; k<11;k++)
					{
						// Runs once per file.
						for(int rep=1; rep<2; rep++)
						{
							multiTestData(leaves,retNumber,lcaNumber,k);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the k-th pair of trees of the given data set, runs the hybrid
	 * computation on it and prints the hybrid number and the runtime.
	 * 
	 * @param leaves 
	 * @param retNumber
	 * @param lcaNumber
	 * @param k
	 */
	public static void multiTestData(int leaves, int retNumber,int lcaNumber, int k)
	{
		// For example, 3, 50 and 15 give ".../3 lcaDist/50 Leaves/15 rSPR-moves".
		String filePath= rootLocation+"/"+lcaNumber+" lcaDist/"+leaves+" Leaves/"+retNumber+" rSPR-moves";
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss ");
		Date currentTime = new Date();
		System.out.println(formatter.format(currentTime));
		String[] treeStrings = getMultiTreeStrings(filePath,k);		
		

		Vector<String> taxaOrdering= new Vector<String>();
		MyPhyloTree trees[]= new MyPhyloTree[2];
		
		// Taxa from both trees are merged without duplicates.
		for(int j=0;j<2;j++)
		{
			String treeString= treeStrings[j];
			MyPhyloTree tree= new MyPhyloTree();
			tree.parseBracketNotation(treeString);
			trees[j]= tree;
			
			for(MyNode leaf: tree.getLeaves())
			{
				if(!taxaOrdering.contains(leaf.getLabel()))
					taxaOrdering.add(leaf.getLabel());
			}
		}
		
		Collections.sort(taxaOrdering);
		
		System.out.println(filePath+"/"+k+".txt");

		HybridManager hybridManager= new HybridManager(trees, compValue, cores, null,false,"",true,4,false);
		hybridManager.run();

		try {
			hybridManager.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		// Read only after join, so the values belong to the finished computation.
		System.out.println("HNumber: "+hybridManager.getHybridNumber());
		System.out.println("Runtime: "+hybridManager.getRuntime());
		
	}

	/**
	 * Reads the first two lines (the two trees) of the file index.txt in the given directory.
	 * 
	 * @param filePath
	 * @param index
	 * @return
	 */
	private static String[] getMultiTreeStrings(String filePath, int index)
	{
		// Entries stay null for lines the file lacks. Any exception is rethrown.
		String[] treeStrings= new String[2];

		try {
			File file= new File(filePath+"/"+index+".txt");
			FileReader fileReader= new FileReader(file);
			BufferedReader reader= new BufferedReader(fileReader);

			for(int i=0;i<2;i++)
				treeStrings[i]= reader.readLine();

			reader.close();
			

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return treeStrings;
	}
}
