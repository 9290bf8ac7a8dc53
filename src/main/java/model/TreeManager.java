package model;

import java.util.Hashtable;
import java.util.Vector;

import model.util.graph.MyPhyloTree;

/**
 * Holds the kinds of graphs the program shows, and the graphs of one View by name.
 */
public class TreeManager {

	/** The kind of a graph, read by the viewer to decide how edges are drawn. */
	public enum PhyloType {
		HybridNetwork
	}

	private Vector<MyPhyloTree> graphs = new Vector<MyPhyloTree>();
	private Hashtable<MyPhyloTree, HybridInfo> hybridInfos = new Hashtable<MyPhyloTree, HybridInfo>();
	private int treeCounter, networkCounter;

	/**
	 * Stores the graph of one View under a new name, "Tree_n" or "Network_n" by isTree, that no
	 * stored graph of the same kind has.
	 * @return the name
	 */
	public String addGraph(MyPhyloTree graph) {
		String name;
		do {
			name = graph.isTree() ? "Tree_" + ++treeCounter : "Network_" + ++networkCounter;
		} while (getGraph(name, graph.isTree()) != null);
		graph.setName(name);
		graphs.add(graph);
		return name;
	}

	/**
	 * @return the stored tree (isTree) or network of that name, or null
	 */
	public MyPhyloTree getGraph(String name, boolean isTree) {
		for (MyPhyloTree graph : graphs) {
			if (graph.isTree() == isTree && graph.getName().equals(name))
				return graph;
		}
		return null;
	}

	/**
	 * Keeps the input trees of a computed network, for the Hybrid Layout.
	 */
	public void setHybridInfo(MyPhyloTree network, HybridInfo hybridInfo) {
		hybridInfos.put(network, hybridInfo);
	}

	public HybridInfo getHybridInfo(MyPhyloTree network) {
		return hybridInfos.get(network);
	}

}
