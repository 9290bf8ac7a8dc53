package model.algorithms.hybridOverlapping.model.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.treeObjects.HybridNetwork;
import model.util.graph.MyEdge;
import model.util.graph.MyPhyloTree;

/**
 * Keeps, for each edge, the set of tree indices it belongs to, plus a list of edges that lie
 * inside cluster networks. Labels are copied between networks by pairing edges at the same
 * position in their edge iteration order.
 */
public class EdgeAssigner {

	/* ** Fields ** */
	/** used to save the edges of all CN */
	private Vector<MyEdge> edgesOfclusterNetworks;

	/** hashtable: edge -> trees with this edge */
	private Hashtable<MyEdge, HashSet<Integer>> edgeToIndices;
	private Vector<HybridNetwork> networks;
	private Vector<MyPhyloTree> phyloNetworks;

	/** Constructor */
	public EdgeAssigner() {
		edgesOfclusterNetworks = new Vector<MyEdge>();
		edgeToIndices = new Hashtable<MyEdge, HashSet<Integer>>();
	}

	/**
	 * Sets the information of the edges. Edges labeled with -1, if they are inside a cluster
	 * network. They are labeled with 0, if they are not inside a cluster
	 * network.
	 */
	public void initEdges() {
		// setNetworks must be called first, otherwise this loop throws a NullPointerException.
		for (HybridNetwork n : networks) {
			Iterator<MyEdge> it = n.edgeIterator();
			while (it.hasNext()) {
				MyEdge e = it.next();
				// The cluster check comes first, so an edge that is also in edgeToIndices still
				// gets {-1}. Vector.contains is a linear search using equals.
				if (edgesOfclusterNetworks.contains(e)) {
					HashSet<Integer> eIndices = new HashSet<Integer>();
					eIndices.add(-1);
					e.setInfo(eIndices);
				} else if (edgeToIndices.containsKey(e)) {
					// The edge gets the set held in edgeToIndices itself, so later addEdge or
					// removeEdge calls on this edge also change its info.
					e.setInfo(edgeToIndices.get(e));
				} else {
					HashSet<Integer> eIndices = new HashSet<Integer>();
					eIndices.add(0);
					// An edge with no entry gets {0}. An edge whose set was emptied by removeEdge
					// keeps its empty set instead.
					e.setInfo(eIndices);
				}
			}
		}
	}

	/**
	 * Setter for field networks
	 * 
	 * @param networks
	 */
	public void setNetworks(Vector<HybridNetwork> networks) {
		this.networks = networks;
	}

	/**
	 * Sets the information of the edges. Edges labeled with -1, if they are inside a cluster
	 * network. They are labeled with 0, if they are not inside a cluster
	 * network.
	 */
	public void initPhyloEdges() {
		// setPhyloNetworks must be called first, otherwise this loop throws a
		// NullPointerException.
		for (MyPhyloTree n : phyloNetworks) {
			Iterator<MyEdge> it = n.edgeIterator();
			while (it.hasNext()) {
				MyEdge e = it.next();
				if (edgesOfclusterNetworks.contains(e)) {
					HashSet<Integer> eIndices = new HashSet<Integer>();
					eIndices.add(-1);
					e.setInfo(eIndices);
				} else if (edgeToIndices.containsKey(e)) {
					e.setInfo(edgeToIndices.get(e));
				} else {
					HashSet<Integer> eIndices = new HashSet<Integer>();
					eIndices.add(0);
					e.setInfo(eIndices);
				}
			}
		}
	}

	/**
	 * Setter for field phyloNetworks
	 * 
	 * @param networks
	 */
	public void setPhyloNetworks(Vector<MyPhyloTree> networks) {
		phyloNetworks = networks;
	}

	/**
	 * Assigns the labels of edges in n1 to n2. Only the labels of the edges that
	 * exist in n2 will be assigned.
	 * 
	 * @param n1
	 * @param n2
	 */
	public void assignEdges(HybridNetwork n1, HybridNetwork n2) {
		// Edges of n1 and n2 are matched only by position: the i-th edge of n1 passes its labels
		// to the i-th edge of n2. Both networks must iterate their edges in the same order. n1
		// positions beyond n2's edge count are dropped.
		Iterator<MyEdge> it = n1.edgeIterator();
		Hashtable<Integer, HashSet<Integer>> indexToIndices = new Hashtable<Integer, HashSet<Integer>>();
		int i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (edgeToIndices.containsKey(e)) {
				// The stored set is used without copying. If an earlier n2 edge is the same key,
				// its merge already shows up here when a later position is read.
				indexToIndices.put(i, edgeToIndices.get(e));
			}
			i++;
		}
		it = n2.edgeIterator();
		i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (indexToIndices.containsKey(i)) {
				addEdge(e, indexToIndices.get(i));
			}
			i++;
		}
		it = n1.edgeIterator();
		Vector<Integer> edgeIndices = new Vector<Integer>();
		i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (edgesOfclusterNetworks.contains(e)) {
				edgeIndices.add(i);
			}
			i++;
		}
		it = n2.edgeIterator();
		i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			// A Vector lookup on every edge makes this quadratic in the edge count. An edge
			// already in the list is added again, which does not change later contains checks.
			if (edgeIndices.contains(i)) {
				edgesOfclusterNetworks.add(e);
			}
			i++;
		}
	}

	/**
	 * Assigns the labels of edges in n1 to n2. Only the labels of the edges that
	 * exist in n2 will be assigned.
	 * 
	 * @param n1
	 * @param n2
	 */
	public void assignEdges(MyPhyloTree n1, MyPhyloTree n2) {
		Iterator<MyEdge> it = n1.edgeIterator();
		Hashtable<Integer, HashSet<Integer>> indexToIndices = new Hashtable<Integer, HashSet<Integer>>();
		int i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (edgeToIndices.containsKey(e)) {
				// The clone fixes each set as it was before any n2 edge is merged, so merges in
				// the next loop cannot leak into later positions.
				indexToIndices.put(i, (HashSet<Integer>) edgeToIndices.get(e).clone());
			}
			i++;
		}
		it = n2.edgeIterator();
		i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (indexToIndices.containsKey(i)) {
				addEdge(e, indexToIndices.get(i));
			}
			i++;
		}
		it = n1.edgeIterator();
		Vector<Integer> edgeIndices = new Vector<Integer>();
		i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (edgesOfclusterNetworks.contains(e)) {
				edgeIndices.add(i);
			}
			i++;
		}
		it = n2.edgeIterator();
		i = 0;
		while (it.hasNext()) {
			MyEdge e = it.next();
			if (edgeIndices.contains(i)) {
				edgesOfclusterNetworks.add(e);
			}
			i++;
		}
	}

	/**
	 * Getter for indices of given edge.
	 * 
	 * @param e
	 *            - edge whose treeIndices will be returned
	 * @return indices of input edge
	 */
	public HashSet<Integer> getEdgeIndices(MyEdge e) {
		// Returns the set the map itself holds, not a copy, or null if the edge was never added.
		if (edgeToIndices.containsKey(e)) {
			return edgeToIndices.get(e);
		} else {
			return null;
		}
	}

	/**
	 * Adds edge <code>e</code> to the set of edges of cluster networks.
	 * 
	 * @param e
	 */
	public void addClusterNetworkEdge(MyEdge e) {
		edgesOfclusterNetworks.add(e);
	}

	/**
	 * Adds an edge to the field
	 * 
	 * @param e
	 *            the edge that will be added
	 * @param treeIndices
	 *            indices of trees that will be added to the edge
	 */
	public void addEdge(MyEdge e, HashSet<Integer> treeIndices) {
		// Creates an empty set on first use. Further calls then take the union, and repeated
		// indices have no effect.
		if (!edgeToIndices.containsKey(e))
			edgeToIndices.put(e, new HashSet<Integer>());
		edgeToIndices.get(e).addAll(treeIndices);
	}

	/**
	 * Adds an edge to the field
	 * 
	 * @param e
	 *            the edge that will be added
	 * @param treeIndices
	 *            indices of trees that will be added to the edge
	 */
	public void addEdge(MyEdge e, Vector<Integer> treeIndices) {
		if (!edgeToIndices.containsKey(e))
			edgeToIndices.put(e, new HashSet<Integer>());
		edgeToIndices.get(e).addAll(treeIndices);
	}

	/**
	 * Adds an edge to the field
	 * 
	 * @param e
	 *            the edge that will be added
	 * @param treeIndex
	 *            the tree that contains the edge
	 */
	public void addEdge(MyEdge e, int treeIndex) {
		if (!edgeToIndices.containsKey(e))
			edgeToIndices.put(e, new HashSet<Integer>());
		edgeToIndices.get(e).add(treeIndex);
	}

	/**
	 * Removes index from list of Integers of the edge <code>e</code>.
	 * 
	 * @param e
	 *            edge from which <code>treeIndex</code> shall be removed
	 * @param treeIndex
	 *            will be removed from the set of indexes of tree
	 */
	public void removeEdge(MyEdge e, int treeIndex) {
		// The int is boxed, so the index value is removed from the set. The entry stays in the map
		// even when its set becomes empty.
		if (edgeToIndices.containsKey(e))
			edgeToIndices.get(e).remove(treeIndex);
	}

}
