/*
 * Checks the hierarchical layout of a small network with one hybrid, H0, whose parents lie on
 * different sides of the root. run must lay out a copy of the network inside the given width and
 * height, with the root at y=0 and the leaves at the full height. It must also keep that layout
 * across runs until recomputeLayout is called, and follow a taxa order given to consistentLayout.
 * The last test puts LayerAssigner and LayerPermutator together to check that the reported
 * crossing minima belong to the layering that is returned.
 */
package view.graphLayout.hierarchicLayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

class HierarchicLayouterTest {

	private static MyPhyloTree network() {
		MyPhyloTree net = new MyPhyloTree();
		net.parseBracketNotation("((a,(b)#H0),((#H0,c),(d,e)));");
		for (MyEdge e : net.getEdges())
			e.setInfo(new HashSet<Integer>(Arrays.asList(0, 1)));
		return net;
	}

	@Test
	void laysOutACopyWithoutDummyNodes() {
		MyPhyloTree net = network();
		String newick = net.toMyBracketString();
		HierarchicLayouter hL = new HierarchicLayouter();
		// Width 400 and height 300 bound the coordinates. The seeded Random makes the run
		// repeatable.
		Hashtable<MyNode, Point> coords = hL.run(net, 400, 300, new Random(1));
		MyPhyloTree layoutTree = hL.getLayoutTree();
		// The input network must be unchanged. Its node count must equal that of the layout tree,
		// so no dummy nodes remain in the result.
		assertEquals(newick, net.toMyBracketString());
		assertEquals(net.getNodes().size(), layoutTree.getNodes().size());
		assertEquals(layoutTree.getNodes().size(), coords.size());
		for (MyNode v : layoutTree.getNodes()) {
			Point p = coords.get(v);
			assertTrue(p.x >= 0 && p.x <= 400 && p.y >= 0 && p.y <= 300, p.toString());
			// leaves on the bottom layer, the root on top
			if (v.getOutDegree() == 0)
				assertEquals(300, p.y);
			if (v.getInDegree() == 0)
				assertEquals(0, p.y);
		}
		// the viewer reads edge labels as text
		for (MyEdge e : layoutTree.getEdges())
			assertEquals("[0, 1]", e.getInfo());
		// The spacing fits five leaves spread over 400 px, which gives four gaps of 100.
		assertEquals(100, hL.getTaxaDist());
	}

	@Test
	void keepsTheLayoutUntilRecomputed() {
		MyPhyloTree net = network();
		HierarchicLayouter hL = new HierarchicLayouter();
		Vector<String> first = new Vector<String>();
		for (Point p : points(hL, hL.run(net, 400, 300, new Random(1))))
			first.add(p.toString());
		Vector<String> again = new Vector<String>();
		// A different seed still gives the same points, because the first layout is kept.
		for (Point p : points(hL, hL.run(net, 400, 300, new Random(99))))
			again.add(p.toString());
		assertEquals(first, again);

		Vector<String> taxa = new Vector<String>(Arrays.asList("e", "d", "c", "b", "a"));
		// A reversed taxa order is given, and the next run must place the leaves in exactly this
		// order.
		hL.consistentLayout(taxa);
		hL.run(net, 400, 300, new Random(2));
		assertEquals(taxa, hL.getTaxaOrdering(hL.getBestLayering()));
		hL.recomputeLayout();
		hL.run(net, 400, 300, new Random(3));
		// After recomputeLayout only the set of taxa is checked, since the order may change.
		assertEquals(new HashSet<String>(taxa), new HashSet<String>(hL.getTaxaOrdering(hL.getBestLayering())));
	}

	@Test
	void permutatorReportsTheCrossingsOfItsBestLayering() {
		MyPhyloTree net = network();
		Vector<MyEdge> disabled = new Vector<MyEdge>();
		// An edge is disabled when it is not its target's first in-edge. Tree nodes have one
		// in-edge, so only one of H0's two in-edges is disabled.
		for (MyEdge e : net.getEdges())
			if (e.getTarget().getInEdges().next() != e)
				disabled.add(e);
		Random random = new Random(20);
		LayerAssigner assigner = new LayerAssigner();
		Vector<Vector<MyNode>> layering = assigner.run(net, disabled, random);
		for (Vector<MyNode> layer : layering)
			Collections.shuffle(layer, random);
		LayerPermutator permutator = new LayerPermutator();
		// The best of two runs is taken from a shuffled layering. A second permutator with one run
		// on that result must count the same retraction, tree and network crossings.
		Vector<Vector<MyNode>> best = permutator.run(net, layering, assigner.getDummyNodes(), disabled, 2, random);
		// one run counts the crossings of the layering it is given
		LayerPermutator count = new LayerPermutator();
		count.run(net, best, assigner.getDummyNodes(), disabled, 1, random);
		assertEquals(count.getMinRetCrossings(), permutator.getMinRetCrossings());
		assertEquals(count.getMinTreeCrossings(), permutator.getMinTreeCrossings());
		assertEquals(count.getMinNetCrossings(), permutator.getMinNetCrossings());
	}

	/** the points in the node order of the layout tree */
	private static Vector<Point> points(HierarchicLayouter hL, Hashtable<MyNode, Point> coords) {
		Vector<Point> points = new Vector<Point>();
		for (MyNode v : hL.getLayoutTree().getNodes())
			points.add(coords.get(v));
		return points;
	}
}
