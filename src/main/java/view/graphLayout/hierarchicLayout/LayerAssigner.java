package view.graphLayout.hierarchicLayout;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * Assigns every node to a layer by its height above the leaves and splits edges spanning several layers with dummy
 * nodes.
 */
public class LayerAssigner {
	private MyPhyloTree tree;
	private Random generator;

	/**
	 * Level of each node: 1 for leaves, otherwise one more than the highest level among its
	 * children, i.e. the longest path down to a leaf.
	 */
	private Hashtable<MyNode, Integer> nodeToLevel;
	private Hashtable<Integer, Vector<MyNode>> levelToNodes;

	private int maxLevel;
	private Vector<MyEdge> disabledEdges;

	private Vector<MyNode> dummyNodes;


	/**
	 * Runs a layering algorithm which assigns every node to a layer with height as parameter.
	 */
	public Vector<Vector<MyNode>> run(MyPhyloTree tree, Vector<MyEdge> disabledEdges, Random generator) {
		this.tree = tree;
		this.disabledEdges = disabledEdges;
		this.generator = generator;
		this.nodeToLevel = new Hashtable<>();
		this.levelToNodes = new Hashtable<>();
		this.maxLevel = 0;

		// assign some levels to each node
		initLevels();
		// compute all invalid edges
		HashSet<MyEdge> invalidEdges = new HashSet<>();
		for (MyEdge e : tree.getEdges()) {
			MyNode source = e.getSource();
			MyNode target = e.getTarget();
			// Levels are longest-path heights, so a source always lies at least one level above
			// its target; an edge is invalid when it skips levels.
			if (nodeToLevel.get(source) - 1 != nodeToLevel.get(target)) { // invalid, if not in levels h -> h - 1
				invalidEdges.add(e);
			}
		}

		// add dummy nodes
		dummyNodes = new Vector<>();
		int k = 0;
		for (MyEdge e : invalidEdges) {
			MyNode source = e.getSource();
			MyNode target = e.getTarget();
			MyNode lastNode = source;
			Vector<MyEdge> newEdges = new Vector<>();
			// Example: source at level 4, target at level 1 gives dummies at levels 3 and 2 and
			// the chain source -> D0 -> D1 -> target.
			for (int i = nodeToLevel.get(source) - 1; i > nodeToLevel.get(target); i--) {
				MyNode dummyNode = tree.newNode();
				dummyNode.setLabel("D" + k++);
				dummyNodes.add(dummyNode);
				nodeToLevel.put(dummyNode, i);
				levelToNodes.get(i).add(dummyNode);

				newEdges.add(tree.newEdge(lastNode, dummyNode));
				lastNode = dummyNode;
			}
			newEdges.add(tree.newEdge(lastNode, target));
			// Replacement edges inherit the disabled state so the dfs in fillLayering still skips
			// this path.
			if (disabledEdges.contains(e)) {
				disabledEdges.remove(e);
				disabledEdges.addAll(newEdges);
			}
			tree.deleteEdge(e);
		}

		// Compute the layering with these dummy node and valid edges
		this.nodeToLevel = new Hashtable<>();
		this.levelToNodes = new Hashtable<>();
		this.maxLevel = 0;
		initLevels();
		Vector<Vector<MyNode>> layering = new Vector<>();
		// Layer index is maxLevel - level, so higher levels come first: with maxLevel 5, level 5
		// is layer 0 and level 1 is layer 4.
		for (int level = 0; level <= maxLevel; level++) {
			layering.add(new Vector<>());
		}
		// use a dfs to fill layers
		fillLayering(tree.getRoot(), layering);

		// Nodes reachable only through disabled edges end up after all dfs-placed nodes of their
		// layer.
		for (MyNode v : tree.getNodes()) { // add nodes not reached by the dfs
			int level = nodeToLevel.get(v);
			if (!layering.get(maxLevel - level).contains(v))
				layering.get(maxLevel - level).add(v);
		}

		return layering;
	}

	/**
	 * Dfs on the graph along enabled edges in random order, adding every reached node to its layer.
	 */
	public void fillLayering(MyNode v, Vector<Vector<MyNode>> layering) {
		int level = this.nodeToLevel.get(v);
		// A node reached over several paths is kept only once, at the position of its first visit.
		if (!layering.get(maxLevel - level).contains(v)) {
			layering.get(maxLevel - level).add(v);
		}
		for (MyEdge e : getRandomOutEdges(v)) {
			if (!disabledEdges.contains(e))
				fillLayering(e.getTarget(), layering);
		}
	}

	/**
	 * Return the out edges of the given node in random order.
	 */
	public Vector<MyEdge> getRandomOutEdges(MyNode v) {
		Vector<MyEdge> outEdges = new Vector<>();
		Iterator<MyEdge> it = v.getOutEdges();
		while (it.hasNext())
			outEdges.add(it.next());
		Vector<MyEdge> randOutEdges = new Vector<>();
		while (!outEdges.isEmpty()) {
			// Rounding nextDouble() * (size - 1) keeps the index within 0..size-1; with one edge
			// it is always 0.
			int index = (int) Math.round(generator.nextDouble() * (outEdges.size() - 1));
			MyEdge e = outEdges.get(index);
			randOutEdges.add(e);
			outEdges.remove(e);
		}
		return randOutEdges;
	}

	/**
	 * Assign levels to nodes by recursively calling a function with corresponding depth.
	 */
	public void initLevels() {
		for (MyNode v : this.tree.getLeaves()) {
			this.initLevelsRec(v, 1);
		}
	}

	/**
	 * Assign levels recursively with increasing depth.
	 */
	public void initLevelsRec(MyNode v, int h) {
		if (v.getInDegree() == 0) {
			// maxLevel is taken only at nodes without in edges, which lie at the top of their
			// paths.
			maxLevel = (h > maxLevel) ? h : maxLevel;
		}
		if (!this.nodeToLevel.containsKey(v)) {
			this.nodeToLevel.put(v, h);
			if (!this.levelToNodes.containsKey(h)) {
				this.levelToNodes.put(h, new Vector<>());
			}
			this.levelToNodes.get(h).add(v);
		} else if (this.nodeToLevel.get(v) < h) {
			this.levelToNodes.get(this.nodeToLevel.get(v)).remove(v);
			this.nodeToLevel.put(v, h);
			if (!this.levelToNodes.containsKey(h)) {
				this.levelToNodes.put(h, new Vector<>());
			}
			this.levelToNodes.get(h).add(v);
		}
		// Each parent is tried at h + 1; a parent reached over several paths keeps the largest
		// value.
		Iterator<MyEdge> it = v.getInEdges();
		while (it.hasNext()) {
			this.initLevelsRec(it.next().getSource(), h + 1);
		}

	}


	/**
	 * Returns the dummy nodes added during this layering step.
	 */
	public Vector<MyNode> getDummyNodes() {
		return dummyNodes;
	}
}
