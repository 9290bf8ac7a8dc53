/*
 * Builds every network with a given number of added edges that displays a set of input trees,
 * starting from binary refinements of one input tree. run picks the start tree, gets its refined
 * networks with the missing taxa inserted, and calls search, either once with l edges or tree by
 * tree with growing edge counts. search expands each level in parallel on the pool: expand inserts
 * every edge that creates no cycle, prunes children with the Embeddings bound, and passes them to
 * add, which drops isomorphic copies. Embeddings holds, per switching, the taxa below each node as
 * long words over the bit indices set up in the constructor, and label reuses them on finished
 * networks. The stop flag, the found flag and the expansion counter are shared by all worker
 * threads.
 */
package model.algorithms.hybridOverlapping.model.cmpMinNetworks;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import model.algorithms.hybridOverlapping.model.HybridManager.Computation;
import model.algorithms.hybridOverlapping.model.parallelization.MyNetPriorThreadPool;
import model.algorithms.hybridOverlapping.model.treeObjects.HybridTree;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetEdge;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetNode;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetwork;
import model.algorithms.hybridOverlapping.model.util.CheckConstraints;
import model.util.graph.MyPhyloTree;

/**
 * Computes all networks with a given number l of reticulation edges that display every input
 * tree. Every such network arises from a binary tree refining the start tree by l insertions of
 * an edge, each joining two new nodes subdividing two edges; the insertions are searched level by
 * level, isomorphic networks are kept once, and a network is dropped when an agreement forest
 * bound shows that the remaining insertions cannot make it display every tree.
 */
public class DFSManager {

	/* ** Fields ** */
	private HybridTree[] trees;
	/**
	 * Edge count searched for when upperBound is false; run does not use it otherwise.
	 */
	private int l;
	private Computation compValue;
	private MyNetPriorThreadPool pool;
	private boolean upperBound;
	private CheckConstraints checkConstraints;
	/** 3: the bound looks at forests of up to two trees, otherwise up to three */
	private int agMode;
	private boolean verbose;
	/**
	 * Bit position of each taxon, from its place in taxaOrdering; Embeddings looks up every leaf
	 * label here, so each label must be present.
	 */
	private HashMap<String, Integer> taxonToIndex = new HashMap<String, Integer>();
	/**
	 * Union of all trees' taxa; taxa in it but not in the start tree are hung onto the start
	 * networks.
	 */
	private BitSet allTaxa = new BitSet();
	/** the taxa and clusters of each tree as words of bits */
	private long[][] treeTaxa;
	private long[][][] treeClusters;
	/**
	 * Volatile so worker threads see a stop request or a failed invokeAll; nothing clears it, so
	 * every later search returns empty.
	 */
	private volatile boolean stop = false;
	private AtomicLong recCalls = new AtomicLong();
	/**
	 * Set when a network with no edges left to insert is kept; under EDGE_NUMBER it makes running
	 * expand calls return, and search clears it first.
	 */
	private AtomicBoolean found = new AtomicBoolean();

	/**
	 * Constructor
	 * 
	 * @param trees
	 *            the input trees
	 * @param l
	 *            the number of reticulation edges
	 * @param compValue
	 *            EDGE_NUMBER stops at the first network found
	 * @param pool
	 *            the worker threads
	 * @param taxaOrdering
	 *            the ordering of the trees' clusters
	 * @param upperBound
	 *            if true, l is ignored: the trees are added one after the other, each with the
	 *            fewest new edges
	 * @param checkConstraints
	 *            filters the networks found, null for none
	 * @param agMode
	 * @param verbose
	 */
	public DFSManager(HybridTree[] trees, int l, Computation compValue, MyNetPriorThreadPool pool, Vector<String> taxaOrdering,
			boolean upperBound, CheckConstraints checkConstraints, int agMode, boolean verbose) {
		this.trees = trees;
		this.l = l;
		this.compValue = compValue;
		this.pool = pool;
		this.upperBound = upperBound;
		this.checkConstraints = checkConstraints;
		this.agMode = agMode;
		this.verbose = verbose;
		for (int i = 0; i < taxaOrdering.size(); i++)
			taxonToIndex.put(taxaOrdering.get(i), i);
		for (HybridTree t : trees)
			allTaxa.or(t.getTaxa());
		// For 64 taxa this gives 2 words; copyOf pads each array with zero words to this length so
		// word-wise operations can pair arrays index by index.
		int words = taxaOrdering.size() / 64 + 1;
		treeTaxa = new long[trees.length][];
		treeClusters = new long[trees.length][][];
		for (int i = 0; i < trees.length; i++) {
			treeTaxa[i] = java.util.Arrays.copyOf(trees[i].getTaxa().toLongArray(), words);
			treeClusters[i] = new long[trees[i].getClusters().size()][];
			for (int j = 0; j < treeClusters[i].length; j++)
				treeClusters[i][j] = java.util.Arrays.copyOf(trees[i].getClusters().get(j).toLongArray(), words);
		}
	}

	/**
	 * @return the number of reticulation edges mapped to the networks found, empty if there are
	 *         none (or the run was stopped)
	 */
	public ConcurrentHashMap<Integer, Vector<SparseNetwork>> run() {
		ConcurrentHashMap<Integer, Vector<SparseNetwork>> result = new ConcurrentHashMap<Integer, Vector<SparseNetwork>>();
		// The start tree comes first in treeIndices, and its refinements display it from the
		// outset.
		int start = getStartTree();
		Vector<SparseNetwork> nets = getStartNetworks(trees[start]);
		Vector<Integer> treeIndices = new Vector<Integer>();
		treeIndices.add(start);
		int k = 0;
		for (int i = 0; i < trees.length; i++) {
			if (i == start)
				continue;
			treeIndices.add(i);
			if (!upperBound)
				continue;
			// Each newly added tree gets the smallest d for which search finds networks displaying
			// all trees so far, and k sums these d; a stop ends the loop with nets unchanged.
			for (int d = 0; !stop; d++) {
				Vector<SparseNetwork> next = search(nets, treeIndices, d);
				if (!next.isEmpty()) {
					nets = next;
					k += d;
					break;
				}
			}
		}
		if (!upperBound) {
			k = l;
			nets = search(nets, treeIndices, l);
		}
		// A stop or an empty search yields an empty map rather than an entry with no networks.
		if (stop || nets.isEmpty())
			return result;
		// finish removes the top node, so it runs only after all searching is done.
		for (SparseNetwork n : nets)
			finish(n);
		if (checkConstraints != null) {
			Vector<MyPhyloTree> phyloNets = new Vector<MyPhyloTree>();
			for (SparseNetwork n : nets)
				phyloNets.add(n.getPhyloTree());
			// phyloNets and nets line up by index, so a network is kept when the returned vector
			// contains its converted tree.
			Vector<MyPhyloTree> kept = checkConstraints.filterNetworks(phyloNets);
			Vector<SparseNetwork> keptNets = new Vector<SparseNetwork>();
			for (int i = 0; i < nets.size(); i++)
				if (kept.contains(phyloNets.get(i)))
					keptNets.add(nets.get(i));
			nets = keptNets;
		}
		result.put(k, nets);
		return result;
	}

	/** Makes the running search return early. */
	public void stop() {
		stop = true;
	}

	/** @return the number of networks expanded */
	public long getRecCalls() {
		return recCalls.get();
	}

	/**
	 * @return the networks from starts with k more reticulation edges displaying the trees of
	 *         treeIndices
	 */
	private Vector<SparseNetwork> search(Vector<SparseNetwork> starts, Vector<Integer> treeIndices, int k) {
		found.set(false);
		Vector<SparseNetwork> level = new Vector<SparseNetwork>();
		// Start networks that cannot reach every tree with k edges are dropped before the first
		// level.
		for (SparseNetwork n : starts)
			if (new Embeddings(n).isPromising(treeIndices, k))
				level.add(n);
		for (int d = 0; d < k && !level.isEmpty() && !stop; d++) {
			// r is the number of edges still to insert after this level: with k = 2 the first
			// level expands with r = 1 and the second with r = 0.
			int r = k - d - 1;
			// One map is shared by all tasks of the level; add locks each bucket so concurrent
			// insertions do not duplicate networks.
			ConcurrentHashMap<Long, Vector<SparseNetwork>> children = new ConcurrentHashMap<Long, Vector<SparseNetwork>>();
			Vector<Callable<Object>> tasks = new Vector<Callable<Object>>();
			for (SparseNetwork n : level)
				tasks.add(() -> {
					expand(n, treeIndices, r, children);
					return null;
				});
			try {
				// invokeAll waits for every task; any exception sets stop, so search returns
				// empty.
				pool.invokeAll(tasks);
			} catch (Exception e) {
				stop = true;
			}
			level = new Vector<SparseNetwork>();
			for (Vector<SparseNetwork> bucket : children.values())
				level.addAll(bucket);
			if (verbose)
				System.out.println("  " + level.size() + " networks with " + (d + 1) + " of " + k + " new reticulation edges");
		}
		if (stop)
			return new Vector<SparseNetwork>();
		// Under EDGE_NUMBER one network is enough, so any others are cut off.
		if (compValue == Computation.EDGE_NUMBER && level.size() > 1)
			level.setSize(1);
		return level;
	}

	/**
	 * Adds to children every network from n with one more edge that can still reach the goal. A
	 * tree that n already reaches within r moves is reached by the children as well, so only the
	 * other trees are checked, and only on edges whose cluster may be moved for them.
	 */
	private void expand(SparseNetwork n, Vector<Integer> treeIndices, int r, ConcurrentHashMap<Long, Vector<SparseNetwork>> children) {
		recCalls.incrementAndGet();
		Embeddings em = new Embeddings(n);
		// Trees that n already reaches within r edges need no check on the children.
		Vector<Integer> failing = new Vector<Integer>();
		for (int i : treeIndices)
			if (!em.isPromising(i, r))
				failing.add(i);
		// With failing empty every node is a target.
		boolean[] targets = em.getTargets(failing, r);
		Vector<SparseNetEdge> edges = n.getEdges();
		BitSet[] below = getNodesBelow(n);
		for (int i2 = 0; i2 < edges.size(); i2++) {
			// b is the node on whose in-edge the new edge ends; the node subdividing this edge
			// becomes the reticulation.
			int b = edges.get(i2).getTarget().getOrder();
			if (!targets[b])
				continue;
			for (int i1 = 0; i1 < edges.size(); i1++) {
				// Once another thread has a finished network under EDGE_NUMBER, further children
				// are pointless.
				if (stop || (compValue == Computation.EDGE_NUMBER && found.get()))
					return;
				// no directed cycle: the source must not lie below the target
				if (i1 == i2 || below[b].get(edges.get(i1).getSource().getOrder()))
					continue;
				// i1 and i2 index the copy's edge list just as they index n's.
				SparseNetwork c = new SparseNetwork(n);
				SparseNetEdge e1 = c.getEdges().get(i1), e2 = c.getEdges().get(i2);
				// The new edge runs from the node subdividing e1 to the node subdividing e2,
				// giving the latter two in-edges.
				c.subdivide(e1).addChild(c.subdivide(e2));
				// Children are bounded only for trees still failing; found is set only when the
				// child was new and no edges remain.
				if ((failing.isEmpty() || new Embeddings(c).isPromising(failing, r)) && add(children, c) && r == 0)
					found.set(true);
			}
		}
	}

	/** Adds n to nets unless an isomorphic network is there. */
	private boolean add(ConcurrentHashMap<Long, Vector<SparseNetwork>> nets, SparseNetwork n) {
		// computeIfAbsent is atomic, so all threads get the same bucket for a hash, and the lock
		// makes the check and the insertion one step; returns false for an isomorphic duplicate.
		Vector<SparseNetwork> bucket = nets.computeIfAbsent(NetworkIsomorphismCheck.getHash(n, false), x -> new Vector<SparseNetwork>());
		synchronized (bucket) {
			for (SparseNetwork m : bucket)
				if (new NetworkIsomorphismCheck().run(m, n, false))
					return false;
			bucket.add(n);
		}
		return true;
	}

	/** @return for each node (by order) the nodes below it, itself included */
	private BitSet[] getNodesBelow(SparseNetwork n) {
		// Arrays are indexed by getOrder, so node orders must run from 0 to the node count minus
		// one.
		Vector<SparseNetNode> order = NetworkIsomorphismCheck.getTopOrder(n);
		BitSet[] below = new BitSet[order.size()];
		// Reverse topological order fills every child's set before its parent reads it.
		for (int i = order.size() - 1; i >= 0; i--) {
			SparseNetNode v = order.get(i);
			below[v.getOrder()] = new BitSet();
			below[v.getOrder()].set(v.getOrder());
			for (SparseNetEdge e : v.getOutEdges())
				below[v.getOrder()].or(below[e.getTarget().getOrder()]);
		}
		return below;
	}

	/**
	 * Labels each edge of a found network with the trees whose embeddings use it and removes the
	 * unlabeled top node.
	 */
	private void finish(SparseNetwork n) {
		// Labeling runs while the top node is still there, since its edge to the root is relabeled
		// too.
		label(n);
		SparseNetNode top = n.getRoot();
		// The top node has exactly one child, the root of the tree part.
		SparseNetNode root = top.getOutEdges().firstElement().getTarget();
		n.removeNode(top);
		n.setRoot(root);
	}

	/**
	 * Labels each edge of n with the trees using it in a switching that displays them.
	 * 
	 * @return true if n displays every tree
	 */
	public boolean label(SparseNetwork n) {
		Embeddings em = new Embeddings(n);
		BitSet displayed = new BitSet();
		// Old labels are cleared so a network can be relabeled.
		for (SparseNetEdge e : n.getEdges())
			e.getIndices().clear();
		// Tree i goes on an edge when some switching keeping that edge displays i and the edge's
		// target has at least one taxon of i below it in that switching.
		for (int s = 0; s < em.clusters.length; s++)
			for (int i = 0; i < trees.length; i++)
				if (em.refines(s, i, treeTaxa[i])) {
					displayed.set(i);
					for (SparseNetEdge e : n.getEdges())
						if (em.isChosen(s, e) && !isEmpty(and(em.clusters[s][e.getTarget().getOrder()], treeTaxa[i])))
							e.getIndices().add(i);
				}
		return displayed.cardinality() == trees.length;
	}

	/** @return the index of the tree with the fewest binary refinements on all taxa */
	private int getStartTree() {
		int best = 0;
		// A double keeps large products from overflowing.
		double bestNumber = Double.MAX_VALUE;
		for (int i = 0; i < trees.length; i++) {
			BitSet taxa = trees[i].getTaxa();
			Vector<BitSet> sets = new Vector<BitSet>(trees[i].getClusters());
			sets.add(taxa);
			double number = 1;
			for (BitSet c : sets) {
				// the children of c are its maximal proper subclusters and its other taxa
				int degree = c.cardinality();
				for (BitSet d : sets)
					if (isMaxSubset(d, c, sets))
						degree -= d.cardinality() - 1;
				// A node with m children has (2m-3)(2m-5)...3 binary resolutions: m = 4 gives 5 *
				// 3 = 15, while m = 2 gives 1.
				for (int j = 2 * degree - 3; j > 1; j -= 2)
					number *= j;
			}
			// A tree with j leaves below the top node has 2j-1 edges for the next taxon; with 3 of
			// 5 taxa that multiplies by 5 * 7 = 35.
			for (int j = taxa.cardinality(); j < allTaxa.cardinality(); j++)
				number *= 2 * j - 1;
			// Strict comparison keeps the first tree among equal counts.
			if (number < bestNumber) {
				bestNumber = number;
				best = i;
			}
		}
		return best;
	}

	/** @return true if d is a proper subset of c and no set of sets lies between them */
	private boolean isMaxSubset(BitSet d, BitSet c, Vector<BitSet> sets) {
		if (!isProperSubset(d, c))
			return false;
		for (BitSet e : sets)
			if (isProperSubset(d, e) && isProperSubset(e, c))
				return false;
		return true;
	}

	private boolean isProperSubset(BitSet d, BitSet c) {
		// The clone leaves d unchanged; no elements outside c plus a smaller cardinality means a
		// proper subset.
		BitSet test = (BitSet) d.clone();
		test.andNot(c);
		return test.isEmpty() && d.cardinality() < c.cardinality();
	}

	/**
	 * @return all binary trees on all taxa whose restriction to the taxa of t refines t, each below
	 *         an unlabeled top node with one child
	 */
	private Vector<SparseNetwork> getStartNetworks(HybridTree t) {
		SparseNetwork n = new SparseNetwork();
		HybridTree tree = new HybridTree(t.getTaxa(), t.getClusters(), t.getTaxaOrdering());
		// The copy hangs below the new network's root, which becomes the unlabeled top node.
		addSubtree(n.getRoot(), tree.getRoot(), n);
		Vector<SparseNetwork> nets = new Vector<SparseNetwork>();
		nets.add(n);
		// resolve one multifurcation after the other
		boolean resolved = false;
		// Each round resolves one step at one multifurcation per network, until a round finds
		// none.
		while (!resolved) {
			resolved = true;
			ConcurrentHashMap<Long, Vector<SparseNetwork>> next = new ConcurrentHashMap<Long, Vector<SparseNetwork>>();
			for (SparseNetwork m : nets) {
				// The last node with more than two children is chosen.
				SparseNetNode v = null;
				for (SparseNetNode w : m.getNodes())
					if (w.getOutEdges().size() > 2)
						v = w;
				// Already binary networks carry over to the next round unchanged, apart from
				// isomorphic duplicates.
				if (v == null) {
					add(next, m);
					continue;
				}
				resolved = false;
				int deg = v.getOutEdges().size();
				// Every pair of children moves below a new node w, so the degree falls by one per
				// round; a degree of 4 gives 6 then 3 choices, 18 sequences and 15 networks up to
				// isomorphism.
				for (int a = 0; a < deg; a++)
					for (int b = a + 1; b < deg; b++) {
						SparseNetwork c = new SparseNetwork(m);
						// The copy's nodes are looked up by v's order.
						SparseNetNode vCopy = c.getNodes().get(v.getOrder());
						SparseNetEdge ea = vCopy.getOutEdges().get(a), eb = vCopy.getOutEdges().get(b);
						SparseNetNode w = new SparseNetNode(vCopy, c, null);
						c.removeEdge(ea);
						c.removeEdge(eb);
						w.addChild(ea.getTarget());
						w.addChild(eb.getTarget());
						add(next, c);
					}
			}
			nets = new Vector<SparseNetwork>();
			for (Vector<SparseNetwork> bucket : next.values())
				nets.addAll(bucket);
		}
		// insert the missing taxa on every edge
		BitSet missing = (BitSet) allTaxa.clone();
		missing.andNot(t.getTaxa());
		for (int x = missing.nextSetBit(0); x >= 0; x = missing.nextSetBit(x + 1)) {
			ConcurrentHashMap<Long, Vector<SparseNetwork>> next = new ConcurrentHashMap<Long, Vector<SparseNetwork>>();
			for (SparseNetwork m : nets)
				for (int i = 0; i < m.getEdges().size(); i++) {
					SparseNetwork c = new SparseNetwork(m);
					// Bit x of allTaxa gives the label through t's taxon ordering, and the new
					// leaf hangs from the node subdividing edge i.
					new SparseNetNode(c.subdivide(c.getEdges().get(i)), c, t.getTaxaOrdering().get(x));
					add(next, c);
				}
			nets = new Vector<SparseNetwork>();
			for (Vector<SparseNetwork> bucket : next.values())
				nets.addAll(bucket);
		}
		return nets;
	}

	/** Copies the subtree of the tree node v below the node p of n. */
	private void addSubtree(SparseNetNode p, model.util.graph.MyNode v, SparseNetwork n) {
		SparseNetNode vCopy = new SparseNetNode(p, n, v.getLabel());
		java.util.Iterator<model.util.graph.MyEdge> it = v.getOutEdges();
		while (it.hasNext())
			addSubtree(vCopy, it.next().getTarget(), n);
	}

	/**
	 * The result has a's length, so b must be at least that long.
	 */
	private static long[] and(long[] a, long[] b) {
		long[] c = new long[a.length];
		for (int w = 0; w < a.length; w++)
			c[w] = a[w] & b[w];
		return c;
	}

	private static long[] andNot(long[] a, long[] b) {
		long[] c = new long[a.length];
		for (int w = 0; w < a.length; w++)
			c[w] = a[w] & ~b[w];
		return c;
	}

	private static boolean isEmpty(long[] a) {
		for (long x : a)
			if (x != 0)
				return false;
		return true;
	}

	/** @return true if a has at least two elements and is not b */
	private static boolean isInner(long[] a, long[] b) {
		// In refines, restricted clusters that are single taxa or all of b are skipped, since
		// every switching has them.
		int card = 0;
		for (long x : a)
			card += Long.bitCount(x);
		return card > 1 && !java.util.Arrays.equals(a, b);
	}

	/**
	 * The clusters of the nodes of a network in each of its switchings (each reticulation keeps
	 * one in-edge), as words of bits.
	 */
	private class Embeddings {

		private int[] retIndex;
		/** switching -> node order -> taxa below the node */
		private long[][][] clusters;

		private Embeddings(SparseNetwork n) {
			Vector<SparseNetNode> order = NetworkIsomorphismCheck.getTopOrder(n);
			retIndex = new int[order.size()];
			int rets = 0;
			for (SparseNetNode v : order)
				retIndex[v.getOrder()] = v.getInEdges().size() > 1 ? rets++ : -1;
			int words = treeTaxa[0].length;
			// There are 2^rets switchings: 3 reticulations give 8.
			clusters = new long[1 << rets][order.size()][];
			for (int s = 0; s < clusters.length; s++)
				for (int i = order.size() - 1; i >= 0; i--) {
					SparseNetNode v = order.get(i);
					long[] c = new long[words];
					// Only labeled leaves add a taxon; all other nodes collect the clusters of
					// their kept children.
					if (v.getOutEdges().isEmpty() && v.getLabel() != null) {
						int x = taxonToIndex.get(v.getLabel());
						c[x >> 6] |= 1L << x;
					}
					for (SparseNetEdge e : v.getOutEdges())
						if (isChosen(s, e)) {
							long[] d = clusters[s][e.getTarget().getOrder()];
							for (int w = 0; w < words; w++)
								c[w] |= d[w];
						}
					clusters[s][v.getOrder()] = c;
				}
		}

		/** @return true if switching s keeps edge e */
		private boolean isChosen(int s, SparseNetEdge e) {
			SparseNetNode w = e.getTarget();
			int j = retIndex[w.getOrder()];
			// Bit j of s picks in-edge 0 or 1 of reticulation j: for s = 2, reticulation 0 keeps
			// in-edge 0 and reticulation 1 keeps in-edge 1.
			return j < 0 || w.getInEdges().get((s >> j) & 1) == e;
		}

		/**
		 * @return true if switching s restricted to y refines tree i restricted to y
		 */
		private boolean refines(int s, int i, long[] y) {
			// Each non-trivial cluster of tree i restricted to y must equal some node's cluster in
			// switching s restricted to y.
			for (long[] c : treeClusters[i]) {
				long[] d = and(c, y);
				if (!isInner(d, y))
					continue;
				boolean found = false;
				for (long[] own : clusters[s]) {
					found = true;
					for (int w = 0; w < y.length && found; w++)
						found = (own[w] & y[w]) == d[w];
					if (found)
						break;
				}
				if (!found)
					return false;
			}
			return true;
		}

		/**
		 * @return false if y cannot be split into r+1 parts, each cut off below the previous
		 *         ones in switching s, on which s refines tree i
		 */
		private boolean hasForest(int s, int i, long[] y, int r) {
			if (refines(s, i, y))
				return true;
			if (r == 0)
				return false;
			// Equal parts cut off by different nodes are explored once.
			Vector<long[]> tried = new Vector<long[]>();
			for (long[] c : clusters[s]) {
				long[] part = and(c, y);
				if (isEmpty(part) || java.util.Arrays.equals(part, y) || !refines(s, i, part))
					continue;
				boolean known = false;
				for (long[] t : tried)
					known |= java.util.Arrays.equals(t, part);
				tried.add(part);
				// The part is kept as one component and the rest of y must split with one cut
				// fewer.
				if (!known && hasForest(s, i, andNot(y, part), r - 1))
					return true;
			}
			return false;
		}

		/**
		 * @return false if r more edges cannot make the network display all trees of
		 *         treeIndices
		 */
		private boolean isPromising(Vector<Integer> treeIndices, int r) {
			for (int i : treeIndices)
				if (!isPromising(i, r))
					return false;
			return true;
		}

		/** @return false if r more edges cannot make the network display tree i */
		private boolean isPromising(int i, int r) {
			// For larger r the bound is not tried and the network counts as promising.
			if (r > (agMode == 3 ? 1 : 2))
				return true;
			for (int s = 0; s < clusters.length; s++)
				if (hasForest(s, i, treeTaxa[i], r))
					return true;
			return false;
		}

		/**
		 * @return for each node (by order) whether an edge into it may be the target of an
		 *         insertion after which r more edges can make the trees of failing displayed: the
		 *         moved cluster and the rest must both allow a forest for each of them
		 */
		private boolean[] getTargets(Vector<Integer> failing, int r) {
			boolean[] targets = new boolean[retIndex.length];
			java.util.Arrays.fill(targets, true);
			for (int i : failing)
				for (int b = 0; b < targets.length; b++) {
					boolean ok = false;
					// Switchings are tried until one works or node b is already excluded by an
					// earlier tree.
					for (int s = 0; s < clusters.length && targets[b] && !ok; s++) {
						long[] part = and(clusters[s][b], treeTaxa[i]);
						// Both the cluster moved at b and the rest of tree i's taxa must allow a
						// forest within r cuts.
						ok = hasForest(s, i, part, r) && hasForest(s, i, andNot(treeTaxa[i], part), r);
					}
					targets[b] &= ok;
				}
			return targets;
		}

	}

}
