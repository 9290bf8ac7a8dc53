/*
 * For each chosen input file, parses its first two lines as trees and tries l from 0 upward until
 * DFSManager returns networks for some l. It then computes the level of each returned network with
 * CheckLevel. The file name, the chosen l and the network count are collected in a buffer. The
 * buffer is printed only when the returned networks do not all share one level.
 */
package testArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.hybridOverlapping.model.cmpMinNetworks.DFSManager;
import model.algorithms.hybridOverlapping.model.parallelization.MyNetPriorThreadPool;
import model.algorithms.hybridOverlapping.model.reductionSteps.ReplacementInfo;
import model.algorithms.hybridOverlapping.model.treeObjects.HybridTree;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetwork;
import model.algorithms.hybridOverlapping.model.util.CheckConstraints;
import model.algorithms.hybridOverlapping.model.util.CheckLevel;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class LevelKTest {
	
	public static void main(String[] args) throws IOException {

		
		File dir = new File("/home/users/someuser/HybridMultiNetworks/Dataset/Synthetic_Multifur2.0");
		
		// An empty testSet selects every file in the directory; otherwise only the listed names
		// are processed.
		Vector<String> testSet = new Vector<>();
		testSet.add("106.txt");
		
		for (File f : dir.listFiles()) {
			if(testSet.isEmpty() || testSet.contains(f.getName())){
				
				StringBuffer buffer =  new StringBuffer("");
				buffer.append(f.getAbsolutePath() + "\n");
				BufferedReader buf = new BufferedReader(new FileReader(f));
				
				Vector<String> newicks = new Vector<>();
				String line;
				while((line = buf.readLine()) != null) {
					newicks.add(line);
					// Reading stops after five lines, though only the first two are parsed below.
					if(newicks.size() == 5)break;  
				}
				buf.close();
				MyPhyloTree t1 = new MyPhyloTree();
				t1.parseBracketNotation(newicks.get(0));
				
				MyPhyloTree t2 = new MyPhyloTree();
				t2.parseBracketNotation(newicks.get(1));
				
				// The taxa ordering holds each leaf label of both trees once, plus "rho", sorted,
				// and is passed to both HybridTree constructors.
				Vector<String> taxaOrdering = new Vector<String>();
				
				for(MyNode leaf: t1.getLeaves()){
					if(!taxaOrdering.contains(leaf.getLabel())){
						taxaOrdering.add(leaf.getLabel());
					}
				}
				for(MyNode leaf: t2.getLeaves()){
					if(!taxaOrdering.contains(leaf.getLabel())){
						taxaOrdering.add(leaf.getLabel());
					}
				}
				taxaOrdering.add("rho");
				Collections.sort(taxaOrdering);
				
				
				HybridTree h1 = new HybridTree(t1, true, taxaOrdering);
				HybridTree h2 = new HybridTree(t2, true, taxaOrdering);
				
				Vector<HybridTree[]> treeVec = new Vector<>();
				HybridTree[] trees = { h1, h2 };
				treeVec.add(trees);
				
				MyNetPriorThreadPool pool = new MyNetPriorThreadPool();
				pool.setCorePoolSize(7);
				
				int hNumber = -1;
				Vector<SparseNetwork> nets = new Vector<>();
				// The search stops at the first l whose result map is non-empty; if no l succeeds,
				// nets stays empty.
				for(int l=0;l<h1.getLeaves().size(); l++){
					DFSManager manager = new DFSManager(trees, l, HybridManager.Computation.EDGE_NETWORK, pool, taxaOrdering, false, new CheckConstraints("", new Vector<>(), new ReplacementInfo()), 0, false);
					ConcurrentHashMap<Integer,Vector<SparseNetwork>> networks = manager.run();
					if(networks.isEmpty()) continue;
					hNumber = l;
					// treeVec holds only this pair, so its index is 0; the networks are taken from
					// whichever key the map's iterator returns first.
					buffer.append(treeVec.indexOf(trees) +"-" +"HNumber: " + l +" " + "#Networks: " + networks.get(networks.keySet().iterator().next()).size() +"\n");
					nets = networks.get(networks.keySet().iterator().next());
					pool.forceShutDown();
					break;
				}
				
				// With no networks the bounds stay at Integer.MAX_VALUE and -1, which differ, so
				// such a file is printed too.
				int minLevel = Integer.MAX_VALUE;
				int maxLevel = -1;
				for(SparseNetwork net : nets){
					int level = new CheckLevel().run(net.getPhyloTree(), Integer.MAX_VALUE);
					minLevel = level < minLevel ? level : minLevel;
					maxLevel = level > maxLevel ? level : maxLevel;
				}
				
				buffer.append("Level: " + minLevel + " " + maxLevel +"\n");
				if(minLevel != maxLevel){
					System.out.println(buffer);
				}
			}
		}
	}

}
