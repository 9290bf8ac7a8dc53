package model.algorithms.hybridOverlapping.model.util;

import java.util.Comparator;

import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetEdge;

/**
 * Comparator for comparison of two SparseNetEdges by the order of their
 * source nodes.
 */
public class RetEdgeComparator implements Comparator<SparseNetEdge> {

	@Override
	public int compare(SparseNetEdge e1, SparseNetEdge e2) {
		// Ascending by source order. Edges whose sources have equal order compare as 0, so a
		// sorted set keeps only one of them.
		if (e1.getSource().getOrder() > e2.getSource().getOrder())
			return 1;
		else if (e1.getSource().getOrder() < e2.getSource().getOrder())
			return -1;
		else
			return 0;
	}

}
