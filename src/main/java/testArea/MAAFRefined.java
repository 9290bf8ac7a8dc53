/*
 * Parses two fixed trees, builds HybridTrees from them and runs RefinedFastGetAgreementForest with
 * the argument 4 for edge networks. It prints every tree of each returned forest in bracket
 * notation, followed by a line holding "-".
 */
package testArea;

import java.util.HashSet;
import java.util.Vector;

import model.algorithms.hybridMulti.model.HybridManager;
import model.algorithms.hybridMulti.model.cmpMAAFs.RefinedFastGetAgreementForest;
import model.algorithms.hybridMulti.model.treeObjects.HybridTree;
import model.algorithms.hybridMulti.model.treeObjects.SparseTree;
import model.util.graph.MyPhyloTree;

public class MAAFRefined {
	
	public static void main(String[] args) {
		String s1 = "(rho,((5,1)5+1,(8,(10,(3,9)3+9)10+3+9)8+10+3+9)5+1+8+10+3+9)rho+5+1+8+10+3+9";
		String s2 = "(rho,(1,(5,(3,(9,(10,8)10+8)9+10+8)3+9+10+8)5+3+9+10+8)1+5+3+9+10+8)rho+1+5+3+9+10+8";
		
		MyPhyloTree t1 = new MyPhyloTree();
		t1.parseBracketNotation(s1);
		HybridTree h1 = new HybridTree(t1, false, null);
		MyPhyloTree t2 = new MyPhyloTree();
		t2.parseBracketNotation(s2);
		HybridTree h2 = new HybridTree(t2, false, null);
		
		RefinedFastGetAgreementForest raf = new RefinedFastGetAgreementForest();
		// Forests come back in a HashSet, so the order in which they are printed is not fixed.
		HashSet<Vector<SparseTree>> forests = raf.run(h1, h2, 4, HybridManager.Computation.EDGE_NETWORK);
		
		for(Vector<SparseTree> forest: forests){
			for(SparseTree t: forest){
				System.out.println(t.getPhyloTree().toMyBracketString() + ";");
				
			}
			System.out.println("-");
		}
		
	}

}
