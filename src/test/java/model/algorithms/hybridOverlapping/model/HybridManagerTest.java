/*
 * Checks HybridManager and the classes around it on small tree sets. Networks are computed as edge
 * networks, and their reticulation count, binary shape and display of every input tree are checked
 * with helpers written in the test. Display is decided by trying every switching of the
 * reticulation edges and restricting the switched network's clusters to the tree's taxa. Further
 * tests compare the results across option variants, check the edge labels, check that a running
 * manager thread can be stopped, and check that the isomorphism check respects labels.
 */
package model.algorithms.hybridOverlapping.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import model.algorithms.hybridOverlapping.model.HybridManager.Computation;
import model.algorithms.hybridOverlapping.model.cmpMinNetworks.DFSManager;
import model.algorithms.hybridOverlapping.model.cmpMinNetworks.NetworkIsomorphismCheck;
import model.algorithms.hybridOverlapping.model.parallelization.MyNetPriorThreadPool;
import model.algorithms.hybridOverlapping.model.treeObjects.HybridTree;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetwork;
import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

class HybridManagerTest {

	/**
	 * Parses each Newick string into its own new MyPhyloTree and keeps the order of the arguments.
	 */
	private static MyPhyloTree[] parse(String... newicks) {
		MyPhyloTree[] trees = new MyPhyloTree[newicks.length];
		for (int i = 0; i < newicks.length; i++) {
			trees[i] = new MyPhyloTree();
			trees[i].parseBracketNotation(newicks[i]);
		}
		return trees;
	}

	private static HybridManager compute(MyPhyloTree[] trees, boolean upperBound, boolean clusterReduction, int agMode) {
		// Everything except the tree set, the upper-bound flag, cluster reduction and the AG mode
		// is fixed the same for every call. run is called directly, so the work happens on the
		// calling thread.
		HybridManager manager = new HybridManager(trees, Computation.EDGE_NETWORK, 2, null, upperBound, "", clusterReduction, agMode, false);
		manager.run();
		return manager;
	}

	/** the clusters of the subtree below v, in the switching choice; returns the cluster of v */
	private static Set<String> clusters(MyNode v, Map<MyNode, MyEdge> choice, Set<Set<String>> out) {
		Set<String> c = new TreeSet<String>();
		if (v.getOutDegree() == 0)
			c.add(v.getLabel());
		Iterator<MyEdge> it = v.getOutEdges();
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (e.getTarget().getInDegree() < 2 || choice.get(e.getTarget()) == e)
				c.addAll(clusters(e.getTarget(), choice, out));
		}
		out.add(c);
		return c;
	}

	/** true if some switching of net, restricted to the taxa of tree, has every cluster of tree */
	private static boolean displays(MyPhyloTree net, MyPhyloTree tree) {
		Set<Set<String>> treeClusters = new HashSet<Set<String>>();
		Set<String> taxa = clusters(tree.getRoot(), null, treeClusters);
		Vector<MyNode> rets = new Vector<MyNode>();
		for (MyNode v : net.getNodes())
			if (v.getInDegree() > 1)
				rets.add(v);
		for (int s = 0; s < 1 << rets.size(); s++) {
			Map<MyNode, MyEdge> choice = new HashMap<MyNode, MyEdge>();
			for (int j = 0; j < rets.size(); j++) {
				Iterator<MyEdge> it = rets.get(j).getInEdges();
				MyEdge e = it.next();
				choice.put(rets.get(j), ((s >> j) & 1) == 0 ? e : it.next());
			}
			Set<Set<String>> own = new HashSet<Set<String>>(), restricted = new HashSet<Set<String>>();
			clusters(net.getRoot(), choice, own);
			for (Set<String> c : own) {
				Set<String> d = new TreeSet<String>(c);
				d.retainAll(taxa);
				restricted.add(d);
			}
			if (restricted.containsAll(treeClusters))
				return true;
		}
		return false;
	}

	/**
	 * Counts in-degree minus one for every node, so a node with three parents would count 2. The
	 * binary rule allows a leaf with one parent, a node whose in-degree plus out-degree is 3, or
	 * the root with two children.
	 */
	private static int reticulationEdges(MyPhyloTree net) {
		int r = 0;
		for (MyNode v : net.getNodes()) {
			r += Math.max(0, v.getInDegree() - 1);
			assertTrue(v.getOutDegree() == 0 && v.getInDegree() == 1 || v.getInDegree() + v.getOutDegree() == 3
					|| v == net.getRoot() && v.getOutDegree() == 2, "binary");
		}
		return r;
	}

	/** checks the number and that every network is binary, has h reticulation edges and displays all trees */
	private static void assertNetworks(String[] newicks, int h, int number) {
		// Cluster reduction is always on and the AG mode is 4. Every network must have exactly h
		// reticulation edges, and the manager must report both h and the expected number of
		// networks.
		MyPhyloTree[] trees = parse(newicks);
		HybridManager manager = compute(trees, false, true, 4);
		assertEquals(h, manager.getHybridNumber());
		assertEquals(number, manager.getNumOfNets());
		for (MyPhyloTree net : manager.getNetworks()) {
			assertEquals(h, reticulationEdges(net));
			for (MyPhyloTree t : trees)
				assertTrue(displays(net, t), net + " displays " + t);
		}
	}

	@Test
	void minimumNetworksDisplayEveryTree() {
		// The two rooted triples conflict, so one reticulation is needed, and the expected count
		// of such networks is 3.
		assertNetworks(new String[] { "((a,b),c);", "(a,(b,c));" }, 1, 3);
		// two trees on six taxa, three trees, multifurcating trees and different taxa sets
		assertNetworks(new String[] { "((b,c,(e,a)),d);", "(e,((c,a),(b,d)));" }, 2, 8);
		assertNetworks(new String[] { "(((a,b),(c,d)),(e,f));", "(((a,e),(c,f)),(b,d));" }, 2, 1);
		assertNetworks(new String[] { "(d,(a,c),b);", "((c,b),(d,a));", "((c,(b,a)),d);" }, 2, 14);
		assertNetworks(new String[] { "((b,c),a,e);", "(b,(d,c,a));", "(((a,c),d),(b,e));" }, 1, 2);
		// trees sharing the cluster {3,6,8,9,10}: its networks are put back in every place
		assertNetworks(new String[] { "(1,((8,(9,(10,(6,3)))),2));", "((1,((8,(9,3)),(10,6))),2);" }, 3, 53);
		// identical trees give the tree itself, and a single tree works too
		assertNetworks(new String[] { "((a,b),(c,d));", "((a,b),(c,d));" }, 0, 1);
		assertNetworks(new String[] { "((a,b),c);" }, 0, 1);
		MyPhyloTree tree = parse("((a,b),c);")[0];
		// With one input tree, the single network must be isomorphic to that tree.
		assertTrue(new NetworkIsomorphismCheck().run(new SparseNetwork(tree),
				new SparseNetwork(compute(new MyPhyloTree[] { tree }, false, true, 4).getNetworks().firstElement()), false));
	}

	@Test
	void noNetworkWithFewerEdges() {
		MyPhyloTree[] trees = parse("((b,c,(e,a)),d);", "(e,((c,a),(b,d)));");
		// Taxa are collected in first-seen order over both trees without duplicates, and this one
		// ordering is given to both HybridTree objects.
		Vector<String> taxa = new Vector<String>();
		for (MyPhyloTree t : trees)
			for (MyNode v : t.getLeaves())
				if (!taxa.contains(v.getLabel()))
					taxa.add(v.getLabel());
		HybridTree[] hTrees = { new HybridTree(trees[0], false, taxa), new HybridTree(trees[1], false, taxa) };
		MyNetPriorThreadPool pool = new MyNetPriorThreadPool();
		// A search with bound 1 must find nothing, and entry 2 of the search with bound 2 must
		// hold the 8 networks that assertNetworks expects for the same trees. Both searches share
		// one pool, which is shut down at the end.
		assertTrue(new DFSManager(hTrees, 1, Computation.EDGE_NETWORK, pool, taxa, false, null, 4, false).run().isEmpty());
		assertEquals(8, new DFSManager(hTrees, 2, Computation.EDGE_NETWORK, pool, taxa, false, null, 4, false).run().get(2).size());
		pool.forceShutDown();
	}

	/** true if each network of a has an isomorphic partner (with edge labels) in b and the sizes agree */
	private static boolean sameNetworks(HybridManager a, HybridManager b) {
		if (a.getHybridNumber() != b.getHybridNumber() || a.getNumOfNets() != b.getNumOfNets())
			return false;
		for (MyPhyloTree n : a.getNetworks()) {
			boolean found = false;
			for (MyPhyloTree m : b.getNetworks())
				found |= new NetworkIsomorphismCheck().run(new SparseNetwork(n), new SparseNetwork(m));
			if (!found)
				return false;
		}
		return true;
	}

	@Test
	void variantsGiveTheSameNetworks() {
		// Three trees, one with a multifurcation, need 2 reticulations and give 13 networks. The
		// cluster count is more than 1, so cluster reduction has something to split.
		MyPhyloTree[] trees = parse("(((a,b),c),(d,e));", "((((b,c),a),d),e);", "(((a,b),c),d,e);");
		HybridManager reduced = compute(trees, false, true, 4);
		assertEquals(2, reduced.getHybridNumber());
		assertEquals(13, reduced.getNumOfNets());
		assertTrue(reduced.getClusterSize() > 1);
		assertTrue(sameNetworks(reduced, compute(trees, false, false, 4)), "cluster reduction on and off");
		assertTrue(sameNetworks(compute(trees, false, false, 3), compute(trees, false, false, 4)), "AG modes 3 and 4");
		// In upper-bound mode the number may be larger than the minimum, but each network must
		// still carry that many reticulation edges and display every tree.
		HybridManager ub = compute(trees, true, true, 4);
		assertTrue(ub.getHybridNumber() >= reduced.getHybridNumber());
		for (MyPhyloTree net : ub.getNetworks()) {
			assertEquals(ub.getHybridNumber(), reticulationEdges(net));
			for (MyPhyloTree t : trees)
				assertTrue(displays(net, t));
		}
	}

	@Test
	void edgeLabelsNameTheTreesUsingTheEdge() {
		HybridManager manager = compute(parse("((a,b),c);", "(a,(b,c));"), false, true, 4);
		for (MyPhyloTree net : manager.getNetworks()) {
			String ext = net.toMyBracketString();
			// The two edges into H0 carry the indices 0 and 1 of the trees, and the leaf edge of
			// c, which both trees use, carries both indices.
			assertTrue(ext.contains("#H0:0.0[[0]]") && ext.contains("#H0:0.0[[1]]") && ext.contains("c:1.0[[0, 1]]"), ext);
		}
	}

	@Test
	void stopThreadsEndsTheRun() throws InterruptedException {
		// Two caterpillars in opposite order on nine taxa, with bound 1. HybridManager is started
		// as its own thread here, unlike in compute.
		HybridManager manager = new HybridManager(parse("((((((((a,b),c),d),e),f),g),h),i);", "((((((((i,h),g),f),e),d),c),b),a);"),
				Computation.EDGE_NETWORK, 1, null, false, "", false, 4, false);
		manager.start();
		Thread.sleep(1000); // the search waits on its queued tasks
		manager.stopThreads();
		// The join is limited to 20 seconds, so a thread that keeps running fails the assertion
		// instead of hanging the test.
		manager.join(20000);
		assertFalse(manager.isAlive());
		// A stopped run must report -1 as its number and still set a runtime of zero or more.
		assertEquals(-1, manager.getHybridNumber());
		assertTrue(manager.getRuntime() >= 0);
	}

	@Test
	void isomorphismCheckKeepsLabels() {
		// n2 swaps leaves a and c together with the [[0]] and [[1]] labels of the H0 edges, so
		// both networks match. n3 swaps only the leaves, so the H0 edge on a's side carries the
		// other label. n4 has a, not b, under the reticulation.
		MyPhyloTree n1 = parse("((a:1.0[[0, 1]],(b:1.0[[0, 1]])#H0:0.0[[0]]):1.0[[0, 1]],(c:1.0[[0, 1]],#H0:0.0[[1]]):1.0[[0, 1]]);")[0];
		MyPhyloTree n2 = parse("((c:1.0[[0, 1]],(b:1.0[[0, 1]])#H0:0.0[[1]]):1.0[[0, 1]],(a:1.0[[0, 1]],#H0:0.0[[0]]):1.0[[0, 1]]);")[0];
		MyPhyloTree n3 = parse("((c:1.0[[0, 1]],(b:1.0[[0, 1]])#H0:0.0[[0]]):1.0[[0, 1]],(a:1.0[[0, 1]],#H0:0.0[[1]]):1.0[[0, 1]]);")[0];
		MyPhyloTree n4 = parse("((c,(a)#H0),(b,#H0));")[0];
		NetworkIsomorphismCheck check = new NetworkIsomorphismCheck();
		assertTrue(check.run(testArea.IsoCheck.copyTree(n1), testArea.IsoCheck.copyTree(n2)));
		assertFalse(check.run(testArea.IsoCheck.copyTree(n1), testArea.IsoCheck.copyTree(n3)), "edge labels differ");
		assertFalse(check.run(new SparseNetwork(n1), new SparseNetwork(n4)), "leaf labels differ");
	}

}
