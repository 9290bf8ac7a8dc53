/*
 * Checks ConstraintManager's network filter on five hand-made networks. Each query names
 * constraints that must hold, and AND groups more tightly than OR. The helper turns the surviving
 * networks back into their input indices, so each expected list reads as a set of positions in the
 * list of networks. The degrees and levels that the filter depends on are also checked directly on
 * the networks, and the level is compared with CheckLevel.
 */
package model.util.constraintFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import model.algorithms.hybridOverlapping.model.util.CheckLevel;
import model.util.graph.MyPhyloTree;

class ConstraintManagerTest {

	/** tree; time consistent and tree-child; parent p1 above p2, both parents of H1 (not time consistent); two
	 * reticulations below two nodes (neither tree-child nor tree-sibling); as before but tree-sibling */
	private static final String[] NETS = { "((a,b),c)", "((a,(b)#H1),(#H1,c))", "((((b)#H1,a),#H1),d)",
			"(((a)#H1,(b)#H2),(#H1,#H2))", "(((a)#H1,(b)#H2),(#H1,d),(#H2,e))" };

	/**
	 * Parses every string of NETS into a new network, so indices here match those of NETS.
	 */
	private Vector<MyPhyloTree> nets() {
		Vector<MyPhyloTree> nets = new Vector<MyPhyloTree>();
		for (String s : NETS) {
			MyPhyloTree n = new MyPhyloTree();
			n.parseBracketNotation(s);
			nets.add(n);
		}
		return nets;
	}

	/** @return the indices of the networks that fulfil the query */
	private List<Integer> filter(Vector<MyPhyloTree> nets, String query) {
		// The filter gets an empty vector and 2 as its last arguments. Each survivor is mapped
		// back to its position in the input with indexOf, so the list follows the order the filter
		// returns.
		Vector<MyPhyloTree> result = new ConstraintManager().filterNetworks(nets, query, new Vector<String>(), 2);
		Vector<Integer> indices = new Vector<Integer>();
		for (MyPhyloTree n : result)
			indices.add(nets.indexOf(n));
		return indices;
	}

	@Test
	void degreesAndLevelOfHandMadeNetworks() {
		Vector<MyPhyloTree> nets = nets();
		assertEquals(List.of(0, 1, 2, 3, 4), filter(nets, "SELECT\nall hybridization networks\nWHERE\n"));
		// Each row gives time degree, add-taxa degree and level. Only network 2, whose
		// reticulation has one parent above the other, has nonzero degrees, and the two networks
		// with two overlapping reticulations have level 2.
		int[][] expected = { { 0, 0, 0 }, { 0, 0, 1 }, { 1, 1, 1 }, { 0, 0, 2 }, { 0, 0, 2 } };
		for (int i = 0; i < NETS.length; i++) {
			MyPhyloTree n = nets.get(i);
			assertEquals(Arrays.toString(expected[i]),
					Arrays.toString(new int[] { n.getTimeDegree(), n.getAddTaxaDegree(), n.getLevel() }), NETS[i]);
			// CheckLevel, given no bound, must agree with the level that getLevel reports.
			assertEquals(expected[i][2], new CheckLevel().run(n, Integer.MAX_VALUE));
		}
		// p1 above p2 above p3, all parents of H1: one node, but two edges (p1, p2 -> H1) to free
		MyPhyloTree n = new MyPhyloTree();
		n.parseBracketNotation("(((((b)#H1,a),#H1),#H1),d)");
		// The degrees are read after filterNetworks has run over this network, as they are for
		// NETS after the first filter call.
		filter(new Vector<MyPhyloTree>(List.of(n)), "WHERE\n[time]");
		assertEquals(List.of(1, 2), List.of(n.getTimeDegree(), n.getAddTaxaDegree()));
		// two reticulations in two biconnected components
		n.parseBracketNotation("(((a,(b)#H1),(#H1,c)),((d,(e)#H2),(#H2,f)))");
		// The two reticulations lie in separate biconnected parts, so the level is 1, not 2.
		assertEquals(1, new CheckLevel().run(n, Integer.MAX_VALUE));
	}

	@Test
	void singleConstraints() {
		Vector<MyPhyloTree> nets = nets();
		// The time constraint drops only network 2, the one whose time degree is 1.
		assertEquals(List.of(0, 1, 3, 4), filter(nets, "WHERE\n[time]"));
		assertEquals(List.of(0, 1, 3, 4), filter(nets, "WHERE\n[Network has best add-taxa value.]"));
		assertEquals(List.of(0), filter(nets, "WHERE\n[level-k]"));
		assertEquals(List.of(0, 1, 2), filter(nets, "WHERE\n[Network fulfills the tree-child property.]"));
		assertEquals(List.of(0, 1, 2, 4), filter(nets, "WHERE\n[Network fulfills the tree-sibling property.]"));
		assertEquals(List.of(3, 4), filter(nets, "WHERE\n['a', must be a direct descendant of an hybridization event.]"));
		// b lies below a reticulation in every network except the tree, so only index 0 is left.
		assertEquals(List.of(0), filter(nets, "WHERE\n['b', must NOT be a result of an hybridization event.]"));
	}

	@Test
	void andBindsTighterThanOrAndBracketsGroup() {
		Vector<MyPhyloTree> nets = nets();
		// Without the tree, the indices shift down by one. Index 3 is now the tree-sibling network
		// with two reticulations.
		nets.remove(0);
		String level = "[Network is best level-k network.]\n", sibling = "[Network fulfills the tree-sibling property.]\n";
		String resultA = "['a', must be a result of an hybridization event.]\n";
		String head = "SELECT\nall hybridization networks\nWHERE\n";
		// AND binds first. Here tree-sibling gives {0, 1, 3}, a below a reticulation gives {2, 3},
		// and best level gives {0, 1}. The AND gives {3}, and the OR with best level gives {0, 1,
		// 3}.
		assertEquals(List.of(0, 1, 3), filter(nets, head + level + "OR\n" + sibling + "AND\n" + resultA));
		// With brackets, the OR comes first and gives {0, 1, 3}. AND with {2, 3} leaves only {3}.
		assertEquals(List.of(3), filter(nets, head + "(\n" + level + "OR\n" + sibling + ")\nAND\n" + resultA));
		// The b constraint holds in all four networks, so the bracketed OR is always true, and the
		// result is just the a constraint, {2, 3}.
		assertEquals(List.of(2, 3), filter(nets, head + resultA + "AND\n(\n(\n" + sibling + ")\nOR\n"
				+ "['b', must be a direct descendant of an hybridization event.]\nOR\n" + level + ")\n"));
		// a trailing operator, as the window leaves it, adds no condition
		assertEquals(filter(nets, head + level + "AND\n" + sibling), filter(nets, head + level + "AND\n" + sibling + "OR\n"));
	}

}
