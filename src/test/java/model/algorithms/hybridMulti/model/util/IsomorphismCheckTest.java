/*
 * Checks IsomorphismCheck on trees parsed from Newick. Both trees are wrapped as HybridTree
 * objects that share one taxa ordering, taken from the first tree's leaves. The check must accept
 * trees that differ only in branch lengths, inner labels and child order, and must reject both a
 * different topology and the same unrooted tree with another root.
 */
package model.algorithms.hybridMulti.model.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import model.algorithms.hybridMulti.model.treeObjects.HybridTree;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * The topology check of phyloPipeline's TreeManager: the taxa ordering comes from t1's leaves.
 */
class IsomorphismCheckTest {

	private static boolean isomorphic(String s1, String s2) {
		MyPhyloTree t1 = new MyPhyloTree(), t2 = new MyPhyloTree();
		t1.parseBracketNotation(s1);
		t2.parseBracketNotation(s2);
		// Both HybridTree objects get this one ordering, built from t1's leaf labels, so every
		// taxon gets the same position in each wrapped tree.
		Vector<String> taxaOrdering = new Vector<String>();
		for (MyNode leaf : t1.getLeaves())
			taxaOrdering.add(t1.getLabel(leaf));
		return new IsomorphismCheck().run(new HybridTree(t1, false, taxaOrdering), new HybridTree(t2, false, taxaOrdering));
	}

	@Test
	void sameRootedTopologyOnly() {
		// Child order is swapped at every level and lengths and support values differ, yet the
		// rooted clusters {a,b}, {d,e} and {c,d,e} are the same.
		assertTrue(isomorphic("((a:0.1,b:0.2)90:0.3,(c,(d,e)));", "(((e,d)12,c):1.5,(b,a));"));
		assertFalse(isomorphic("((a,b),(c,(d,e)));", "((a,c),(b,(d,e)));"));
		// same unrooted tree, other root
		assertFalse(isomorphic("((a,b),(c,(d,e)));", "(a,(b,(c,(d,e))));"));
	}

}
