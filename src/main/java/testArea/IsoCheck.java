/*
 * Parses one network string twice, converts each result into a SparseNetwork and prints whether
 * the two copies are isomorphic. copyTree hands the walk to copyTreeRec, which goes depth first
 * over out-edges. It keeps a map from each source node to its copy, so a node reached from several
 * parents is copied once. Each copied edge gets the index set read from the source edge's info.
 */
package testArea;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import model.algorithms.hybridOverlapping.model.cmpMinNetworks.NetworkIsomorphismCheck;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetEdge;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetNode;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetwork;
import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class IsoCheck {
	
	public static void main(String[] args) {
		String s = "(((((10:1.0[[0, 1, 2]],(((9:1.0[[0, 1, 2]],((4:1.0[[0, 1, 2]])44%#H0:0.0[[2]],(2:1.0[[0, 1, 2]])84%#H1:0.0[[2]]):1.0[[2]],((3:1.0[[0, 1, 2]],((5:1.0[[0, 1, 2]],(1:1.0[[0, 1, 2]])100%#H2:0.0[[1]]):1.0[[0, 1, 2]],(6:1.0[[0, 1, 2]])99%#H3:0.0[[0, 1]]):1.0[[0, 1, 2]]):1.0[[0, 1, 2]])100%#H4:0.0[[1]]):1.0[[0, 1, 2]],7:1.0[[0, 1, 2]]):1.0[[0, 1, 2]],((8:1.0[[0, 1, 2]],((99%#H3:0.0[[2]],84%#H1:0.0[[0, 1]]):1.0[[0, 1, 2]])2%#H5:0.0[[1, 2]]):1.0[[0, 1, 2]])19%#H6:0.0[[1, 2]]):1.0[[0, 1, 2]]):1.0[[0, 1, 2]],2%#H5:0.0[[0]]):1.0[[0, 1, 2]],100%#H4:0.0[[0, 2]]):1.0[[0, 1, 2]],(19%#H6:0.0[[0]],44%#H0:0.0[[0, 1]]):1.0[[0, 1]]):1.0[[0, 1, 2]],100%#H2:0.0[[0, 2]]);";
		
		// Two separate parses of the same string give independent trees, so the check compares two
		// distinct objects.
		MyPhyloTree t1 = new MyPhyloTree();
		t1.parseBracketNotation(s);
		SparseNetwork s1 = copyTree(t1);
		
		MyPhyloTree t2 = new MyPhyloTree();
		t2.parseBracketNotation(s);
		SparseNetwork s2 = copyTree(t2);
		
		System.out.println(t1.toMyBracketString() +"\n" + t2.toMyBracketString());
		System.out.println(s1.getPhyloTree().toMyBracketString() +"\n" + s2.getPhyloTree().toMyBracketString());
		
		System.out.println(new NetworkIsomorphismCheck().run(s1, s2));
		
	}
	
	/**
	 * The copy's root comes from the SparseNetwork constructor and stands for the source root; all
	 * other copies are added below it.
	 */
	public static SparseNetwork copyTree(MyPhyloTree t){
		MyNode v = t.getRoot();
		// create empty copy
		SparseNetwork tCopy = new SparseNetwork();
		
		// run helper function
		copyTreeRec(t, tCopy, v, tCopy.getRoot(), new Hashtable<MyNode, SparseNetNode>());

		// return new tree
		return tCopy;
	}

	private static void copyTreeRec(MyPhyloTree t, SparseNetwork tCopy, MyNode v, SparseNetNode vCopy, Hashtable<MyNode, SparseNetNode> visited) {
		visited.put(v, vCopy);
		Iterator<MyEdge> it = v.getOutEdges();
		while(it.hasNext()){
			MyEdge e  = it.next();
			
			HashSet<Integer> indices = new HashSet<>();
			// Edge info must be a String; every character other than brackets, commas and spaces
			// is taken as one index, so "[[0, 2]]" yields {0, 2}.
			for(int i=0; i<((String)e.getInfo()).length(); i++){
				char c = ((String)e.getInfo()).charAt(i);
				if(c != ']' && c != '[' && c != ',' && c != ' '){
					// Subtracting 48, the code of '0', turns a digit character into its value.
					int index = (int)c;
					index -= 48;
					indices.add(index);
				}
			}
			
			MyNode c = e.getTarget(); 
			// A target already in the map has a copy, so only a new edge to that copy is added and
			// the target is not walked again.
			if(visited.containsKey(c)){
				SparseNetNode cCopy = visited.get(c);
				SparseNetEdge eCopy = vCopy.addChild(cCopy);
				eCopy.addIndices((HashSet<Integer>)indices.clone());
				
			} else{
				SparseNetNode cCopy = new SparseNetNode(vCopy, tCopy, c.getLabel());
				// firstElement is taken as the edge that links the new copy under vCopy.
				SparseNetEdge eCopy = cCopy.getInEdges().firstElement();
				eCopy.addIndices((HashSet<Integer>)indices.clone());
				// Leaves have no out-edges, so the recursion stops there.
				if(c.getOutDegree() != 0){
					copyTreeRec(t, tCopy, c, cCopy, visited);
				}
			}
		}
	}
}
