package model;

/**
 * Holds the kinds of graphs the program shows. Only the type enum is here so far.
 */
public class TreeManager {

	/** The kind of a graph, read by the viewer to decide how edges are drawn. */
	public enum PhyloType {
		HybridNetwork
	}

}
