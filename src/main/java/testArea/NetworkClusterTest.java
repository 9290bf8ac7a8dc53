/*
 * Parses a fixed network, gives every node a distinct numeric label, prints it and runs
 * GetNetworkCluster on it.
 */
package testArea;

import java.util.Vector;

import model.algorithms.hybridOverlapping.model.util.GetNetworkCluster;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class NetworkClusterTest {
	
	public static void main(String[] args) {
		String s = "(rho,(((((e,d)17,(a)29.0%#H0:0.0)2,(h)29.0%#H1:0.0)19,(g,(((c,((j,i)4)61.0%#H2:0.0,29.0%#H1:0.0)18,f)0,29.0%#H0:0.0)15)14,61.0%#H2:0.0)8,b)12)16;";
		
		MyPhyloTree n = new MyPhyloTree();
		n.parseBracketNotation(s);
		
		assingUniqueLabeling(n);
		System.out.println(n + ";");
		
		new GetNetworkCluster().run(n);
	}
	
	private static void assingUniqueLabeling(MyPhyloTree t1) {
		Vector<String> labels = new Vector<>();
		int i = 0;
		for(MyNode v: t1.getNodes()){
			String l = i + "";
			// When l is taken, i is bumped until a free number is found, so nodes get "0", "1",
			// "2" and so on in iteration order.
			while(labels.contains(l)){
				l = (i++) + "";
			}
			labels.add(l);
			v.setLabel(l);
		}
		
	}

}
