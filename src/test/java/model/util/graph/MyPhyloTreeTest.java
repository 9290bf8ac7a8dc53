/*
 * Checks Newick parsing and printing in three formats. Plain trees are printed by toBracketString
 * and toString. Networks use #H references for reticulations. The extended format of
 * toMyBracketString adds a length and an [[info]] label to every edge. Parsing the printed text
 * must give the same text again, and node, edge and reticulation counts must survive. The copy
 * constructor must keep the edge order and share no nodes with its source.
 */
package model.util.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Parse and print round trips of the Newick formats, and the deep copy.
 */
class MyPhyloTreeTest {

	/** From testArea/NetworkClusterTest: labels before '#', weights on reticulation edges only. */
	static final String NET = "(rho,(((((e,d)17,(a)29.0%#H0:0.0)2,(h)29.0%#H1:0.0)19,(g,(((c,((j,i)4)61.0%#H2:0.0,29.0%#H1:0.0)18,f)0,29.0%#H0:0.0)15)14,61.0%#H2:0.0)8,b)12)16;";

	/** The ext format of testArea/IsoCheck: seven reticulations with edge labels. */
	static final String EXT = "(((((10:1.0[[0, 1, 2]],(((9:1.0[[0, 1, 2]],((4:1.0[[0, 1, 2]])44%#H0:0.0[[2]],(2:1.0[[0, 1, 2]])84%#H1:0.0[[2]]):1.0[[2]],((3:1.0[[0, 1, 2]],((5:1.0[[0, 1, 2]],(1:1.0[[0, 1, 2]])100%#H2:0.0[[1]]):1.0[[0, 1, 2]],(6:1.0[[0, 1, 2]])99%#H3:0.0[[0, 1]]):1.0[[0, 1, 2]]):1.0[[0, 1, 2]])100%#H4:0.0[[1]]):1.0[[0, 1, 2]],7:1.0[[0, 1, 2]]):1.0[[0, 1, 2]],((8:1.0[[0, 1, 2]],((99%#H3:0.0[[2]],84%#H1:0.0[[0, 1]]):1.0[[0, 1, 2]])2%#H5:0.0[[1, 2]]):1.0[[0, 1, 2]])19%#H6:0.0[[1, 2]]):1.0[[0, 1, 2]]):1.0[[0, 1, 2]],2%#H5:0.0[[0]]):1.0[[0, 1, 2]],100%#H4:0.0[[0, 2]]):1.0[[0, 1, 2]],(19%#H6:0.0[[0]],44%#H0:0.0[[0, 1]]):1.0[[0, 1]]):1.0[[0, 1, 2]],100%#H2:0.0[[0, 2]]);";

	private static MyPhyloTree parse(String s) {
		MyPhyloTree t = new MyPhyloTree();
		t.parseBracketNotation(s);
		return t;
	}

	/**
	 * Counts nodes with more than one parent. Each such node counts once, however many in-edges it
	 * has.
	 */
	private static int reticulations(MyPhyloTree t) {
		int n = 0;
		for (MyNode v : t.getNodes())
			if (v.getInDegree() > 1)
				n++;
		return n;
	}

	@Test
	void plainTreesRoundTrip() {
		for (String s : Arrays.asList("((e,d),(c,(a,b)))", "(a)", "((j,i)4)",
				"(rho,((5,1)5+1,(8,(10,(3,9)3+9)10+3+9)8+10+3+9)5+1+8+10+3+9)rho+5+1+8+10+3+9",
				"((a:0.1,b:0.25)85:0.3,(c:1.0E-5,d:2.0)100:0.5)")) {
			// toBracketString prints no final semicolon, while toString of a tree parsed with one
			// must match the same text without it.
			assertEquals(s, parse(s).toBracketString());
			assertEquals(s, parse(s + ";").toString());
			assertTrue(parse(s).isTree());
		}
		// The root has a single child, labeled 4, with leaves j and i: 4 nodes in all and only 2
		// leaves.
		MyPhyloTree t = parse("((j,i)4)");
		assertEquals(4, t.getNodes().size());
		assertEquals(1, t.getRoot().getOutDegree());
		assertEquals(2, t.getLeaves().size());
		// Edges without a length are printed with 1.0 in this format, and the given 2.5 on x's
		// edge is kept.
		assertEquals("(a:1.0,(b:1.0)x:2.5)", parse("(a,(b)x:2.5)").toMyBracketString());
	}

	@Test
	void reticulationsRoundTrip() {
		MyPhyloTree t = parse(NET);
		assertEquals(NET, t + ";");
		assertFalse(t.isTree());
		assertEquals(3, reticulations(t));
		// Printing and parsing the network a second time must give the same text again.
		assertEquals(NET, parse(t + ";") + ";");
		// a bare reference before the subtree gives the same network
		MyPhyloTree u = parse("((a,x#H0),(b)x#H0)");
		assertEquals(1, reticulations(u));
		assertEquals(5, u.getNodes().size());
		assertEquals("((a,(b)x#H0),x#H0)", u.toBracketString());
	}

	@Test
	void extFormatRoundTrip() {
		MyPhyloTree t = parse(EXT);
		assertEquals(EXT, t.toMyBracketString() + ";");
		assertEquals(7, reticulations(t));
		// Edge info read from [[...]] is kept as the text inside the outer brackets.
		assertEquals("[0, 1, 2]", t.getRoot().getOutEdges().next().getInfo());
		// The plain format drops every edge label. Parsing it again must still give the same
		// number of nodes and edges and stable text.
		String norm = t.toBracketString();
		assertFalse(norm.contains("["));
		MyPhyloTree n = parse(norm);
		assertEquals(t.getNodes().size(), n.getNodes().size());
		assertEquals(t.getEdges().size(), n.getEdges().size());
		assertEquals(norm, n.toBracketString());

		// two reticulations, infos as set by EdgeAssigner (HashSets), read back as Strings
		MyPhyloTree two = parse("((a,(b)#H0),((#H0,c))#H1,#H1)");
		assertEquals(2, reticulations(two));
		for (MyEdge e : two.getEdges())
			e.setInfo(new HashSet<Integer>(Arrays.asList(0, 2)));
		String ext = two.toMyBracketString();
		assertEquals("((a:1.0[[0, 2]],(b:1.0[[0, 2]])#H0:0.0[[0, 2]]):1.0[[0, 2]],((#H0:0.0[[0, 2]],c:1.0[[0, 2]]):1.0[[0, 2]])#H1:0.0[[0, 2]],#H1:0.0[[0, 2]])", ext);
		MyPhyloTree back = parse(ext + ";");
		assertEquals(ext, back.toMyBracketString());
		// After parsing, the info comes back as the String "[0, 2]", not as a set.
		assertEquals("[0, 2]", back.getEdges().get(0).getInfo());
	}

	@Test
	void copyIsDeepAndKeepsOrder() {
		MyPhyloTree t = parse(NET);
		// Copies with the copy constructor. The edge walk and the relabeling below check both that
		// the edge order is kept and that no node is shared.
		MyPhyloTree c = new MyPhyloTree(t);
		assertEquals(t.toBracketString(), c.toBracketString());
		Iterator<MyEdge> it1 = t.edgeIterator(), it2 = c.edgeIterator();
		while (it1.hasNext()) {
			MyEdge e1 = it1.next(), e2 = it2.next();
			assertEquals(e1.getSource().getLabel(), e2.getSource().getLabel());
			assertEquals(e1.getTarget().getLabel(), e2.getTarget().getLabel());
		}
		assertFalse(it2.hasNext());
		Vector<MyNode> nodes = c.getNodes();
		for (int i = 0; i < nodes.size(); i++) {
			nodes.get(i).setLabel("n" + i);
			// Every node of the copy must belong to the copy, and relabeling it must leave the
			// printed original unchanged.
			assertTrue(nodes.get(i).getOwner() == c);
		}
		assertEquals(NET, t + ";");
		// The text after the last closing parenthesis is the root's label, so node 0 of getNodes
		// must be the copy's root.
		assertEquals("n0", c.toBracketString().substring(c.toBracketString().lastIndexOf(')') + 1));
	}
}
