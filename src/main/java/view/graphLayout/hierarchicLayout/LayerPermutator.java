package view.graphLayout.hierarchicLayout;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * Arranges the position of all vertices within their layer such that the number of edge crossings is minimized.
 */
public class LayerPermutator {
	private enum Mode {NETWORK, TREE, NONE}

	private HashSet<MyEdge> retEdges;
	private Random generator;
	private int minRetCrossings = Integer.MAX_VALUE;
	private int minTreeCrossings = Integer.MAX_VALUE;
	private int minNetCrossings = Integer.MAX_VALUE;
	private Vector<Vector<MyNode>> bestLayering;
	private Vector<MyEdge> disabledEdges;

	/**
	 * Permutes the layers repeatedly and returns the layering with the fewest edge crossings found.
	 */
	public Vector<Vector<MyNode>> run(MyPhyloTree tree, Vector<Vector<MyNode>> initLayering,
									  Vector<MyNode> dummyNodes, Vector<MyEdge> disabledEdges, int numberOfRuns, Random generator) {
		this.disabledEdges = disabledEdges;
		this.generator = generator;
		// The layer vectors are reordered in place, so a copy keeps the caller's vectors in their
		// original order.
		Vector<Vector<MyNode>> layering = copyLayering(initLayering);

		// 1. compute all retEdges in Layering
		computeRetEdges(layering);

		// end of preprocessing
		// loop: permute all layers in each run
		for (int k = 0; k < numberOfRuns; k++) {
			for (int mode = 1; mode < 2; mode++) {
				// compute edge crossings of (possible) new layering
				int retCrossings = computeAllCrossings(layering, Mode.NONE);
				int treeCrossings = computeAllCrossings(layering, Mode.TREE);

				// Lexicographical order w.r.t. the three crossings computed above!
				if (retCrossings <= this.minRetCrossings) {
					if (retCrossings < this.minRetCrossings || treeCrossings <= this.minTreeCrossings) {
						int netCrossings = computeAllCrossings(layering, Mode.NETWORK);
						if (retCrossings < this.minRetCrossings || treeCrossings < this.minTreeCrossings
								|| netCrossings < this.minNetCrossings) {
							this.minRetCrossings = retCrossings;
							this.minTreeCrossings = treeCrossings;
							this.minNetCrossings = netCrossings;
							this.bestLayering = copyLayering(layering);
						}
					}
				}

				if (mode == 0) { // top-down order
					for (int i = layering.size() - 1; i > 0; i--) {
						this.permutateLayer(layering.get(i), layering.get(i - 1), true);
					}
				} else {     // bottom-up order
					for (int i = layering.size() - 1; i > 0; i--) {
						// Each upper layer i - 1 is reordered by the positions of its children in
						// layer i, working from the bottom pair upward.
						this.permutateLayer(layering.get(i - 1), layering.get(i), false);
					}
				}
			}
			// Crossing counts cannot be negative, so zero cannot be improved on.
			if (minNetCrossings == 0)
				break; // Nothing better can be expected, we are done
		}
		return this.bestLayering;
	}

	/**
	 * Computes the number of edge crossings between adjacent layers, counting the edges selected by the given mode.
	 */
	private int computeAllCrossings(Vector<Vector<MyNode>> layering, Mode mode) {

		int edgeCrossings = 0;
		for (int i = 1; i < layering.size(); i++) {
			Vector<MyNode> layer = layering.get(i);
			Vector<MyNode> prevLayer = layering.get(i - 1);

			// precompute the source nodes for each node of current layer
			Hashtable<MyNode, Vector<MyNode>> nodeToSourceNodes = new Hashtable<>();
			for (MyNode v : layer) {
				Vector<MyNode> sourceNodes = new Vector<>();
				Iterator<MyEdge> it = v.getInEdges();
				while (it.hasNext()) {
					MyEdge e = it.next();
					// NONE counts only edges outside retEdges, TREE only enabled edges, NETWORK
					// all edges.
					if (mode == Mode.TREE && disabledEdges.contains(e) == false) { // consider only enabled edges
						sourceNodes.add(e.getSource());
					} else if (mode == Mode.NETWORK) { // consider all edges
						sourceNodes.add(e.getSource());
					} else if (mode == Mode.NONE && retEdges.contains(e) == false) { // consider only non-ret edges
						sourceNodes.add(e.getSource());
					}
				}
				nodeToSourceNodes.put(v, sourceNodes);
			}

			for (MyNode v : layer) {
				// Disabled dummy nodes are skipped as the right-hand node unless in NETWORK mode,
				// but their edges still count when they stand to the left.
				if (mode == Mode.NETWORK || isDisabledNode(v) == false) {
					/*
					 * check all nodes to the left of v with indices < v and determine a corresponding edge crossing
					 * for each edge (leftNode, leftNodeSource) such that ((leftNode < v) & (leftNodeSource > source))
					 */
					int posV = layer.indexOf(v);
					for (MyNode source : nodeToSourceNodes.get(v)) {
						int sourceV = prevLayer.indexOf(source);
						for (int j = 0; j < posV; j++) {
							MyNode leftNode = layer.get(j);
							for (MyNode leftNodeSource : nodeToSourceNodes.get(leftNode)) {
								int leftNodeSourceIndex = prevLayer.indexOf(leftNodeSource);
								// Each crossing pair is counted once, from its right-hand edge.
								// Example: layer [a, b], previous layer [x, y], edges y->a and
								// x->b: b's source x is at 0 and a's source y is at 1, giving 1
								// crossing. Edges sharing a source never count.
								if (leftNodeSourceIndex > sourceV)
									edgeCrossings++;
							}
						}
					}
				}
			}
		}
		return edgeCrossings;
	}

	/**
	 * Moves every vertex v of layer to the median position of its neighbours in neighbourLayer, using in edges
	 * (getInEdges == TRUE) or out edges (getInEdges == FALSE).
	 */
	private void permutateLayer(Vector<MyNode> layer, Vector<MyNode> neighbourLayer, boolean getInEdges) {
		// filter the layer, i.e. skip all disabled dummy vertices
		Vector<MyNode> validNodes = new Vector<>();
		// Disabled dummy nodes are never moved themselves; they only shift as other nodes are
		// removed and reinserted.
		for (MyNode v : layer) {
			if (isDisabledNode(v) == false) {
				validNodes.add(v);
			}
		}
		// from the back for in edges, from the front for out edges
		while (validNodes.isEmpty() == false) {
			MyNode v = getInEdges ? validNodes.lastElement() : validNodes.firstElement();
			validNodes.remove(v);
			// compute neighbours according to getInEdges/!getInEdges
			Vector<MyNode> neighbours = new Vector<>();
			if (getInEdges) {
				Iterator<MyEdge> it = v.getInEdges();
				while (it.hasNext()) {
					MyEdge e = it.next();
					if (disabledEdges.contains(e) == false)
						neighbours.add(e.getSource());
				}
			} else {
				Iterator<MyEdge> it = v.getOutEdges();
				while (it.hasNext()) {
					MyEdge e = it.next();
					if (disabledEdges.contains(e) == false)
						neighbours.add(e.getTarget());
				}
			}

			if (neighbours.isEmpty() == false) {
				// v is removed first, so the new position refers to the layer without it.
				int oldPosition = layer.indexOf(v);
				layer.remove(v);
				int newPosition = getNewPosition(neighbours, neighbourLayer, layer);
				// A neighbour missing from neighbourLayer has index -1; if the median picks it, v
				// goes back to its old position.
				newPosition = (newPosition >= 0) ? newPosition : oldPosition;
				// move the node to the new position
				if (newPosition < layer.size())
					layer.add(newPosition, v);
				else
					layer.add(v);
			}
		}
	}

	/**
	 * Compute the median position w.r.t. the given 'neighbours' of v in neighbourLayer.
	 */
	private int getNewPosition(Vector<MyNode> neighbours, Vector<MyNode> neighbourLayer, Vector<MyNode> layer) {
		if (neighbours.isEmpty() == false) {
			Vector<Integer> layerPositions = new Vector<>();
			for (MyNode v : neighbours) {
				layerPositions.add(neighbourLayer.indexOf(v));
			}

			// the median position is always chosen, the mid position is never reached
			int optPosition = generator.nextDouble() < 1.0
					? getMedianPos(layerPositions) : getMidPos(layerPositions);
			// Clamped to the layer length: a median of 6 in a layer now holding 4 nodes appends v
			// at the end.
			return (optPosition < layer.size()) ? optPosition : layer.size();
		}
		return -1;
	}

	/**
	 * Compute the median node-position w.r.t. the position of its predecessors. If equal choose randomly.
	 */
	private int getMedianPos(Vector<Integer> positions) {
		// Sorts the caller's list in place. Example: [8, 1, 4, 3] becomes [1, 3, 4, 8]; index 2
		// gives 4, or 3 with probability 0.5. Callers pass only non-empty lists; an empty one
		// fails at get(0).
		Collections.sort(positions);
		int index = positions.size() / 2;
		if (positions.size() > 0 && positions.size() % 2 == 0 && generator.nextDouble() < 0.5) {
			return positions.get(index - 1);
		}
		return positions.get(index);
	}

	/**
	 * Compute the average of all given positions.
	 */
	private int getMidPos(Vector<Integer> positions) {
		int sum = 0;
		for (int pos : positions) {
			sum += pos;
		}
		// Integer division truncates: [1, 2] gives 1. An empty list divides by zero.
		return sum / positions.size();
	}


	/**
	 * Returns a random node of the given layer.
	 */
	private MyNode chooseRandomNode(Vector<MyNode> layer) {
		int index = (int) Math.round(generator.nextDouble() * (layer.size() - 1));
		return layer.get(index);
	}

	/**
	 * Returns a copy of the layering with new layer vectors.
	 */
	private Vector<Vector<MyNode>> copyLayering(Vector<Vector<MyNode>> layering) {
		// New layer vectors holding the same node objects, so reordering one copy leaves the
		// other's order intact.
		Vector<Vector<MyNode>> layeringCopy = new Vector<>();
		for (Vector<MyNode> layer : layering) {
			layeringCopy.add(new Vector<>());
			for (MyNode v : layer) {
				layeringCopy.lastElement().add(v);
			}
		}
		return layeringCopy;
	}

	/**
	 * Compute all EDGES which are reticulate edges w.r.t. 'node' vector. (All edges with INv > 1)
	 */
	private HashSet<MyEdge> computeRetEdges(Vector<Vector<MyNode>> layering) {
		retEdges = new HashSet<>();
		for (Vector<MyNode> layer : layering) {
			for (MyNode v : layer) {
				if (v.getInDegree() > 1) {
					Iterator<MyEdge> it = v.getInEdges();
					while (it.hasNext())
						retEdges.add(it.next());
				}
			}
		}
		// Chain edges are gathered separately because retEdges cannot be modified while it is
		// iterated.
		Vector<MyEdge> dummyRetEdges = new Vector<>();
		for (MyEdge e : retEdges) {  // add all dummy edges hereafter!
			MyNode source = e.getSource();
			Vector<MyEdge> chainEdges = new Vector<>();
			// Walks up through every node with one in and one out edge, so all segments of a split
			// reticulate edge are included; only degrees are checked, not membership in the dummy
			// list.
			while (source.getInDegree() == 1 && source.getOutDegree() == 1) {
				MyEdge dummyEdge = source.getInEdges().next();
				chainEdges.add(dummyEdge);
				source = dummyEdge.getSource();
			}
			dummyRetEdges.addAll(chainEdges);
		}
		retEdges.addAll(dummyRetEdges);
		return retEdges;
	}

	/**
	 * A node is a disabled dummy node, iff the node has indegree 1, outdegree 1 and both connecting edges are disabled.
	 */
	private boolean isDisabledNode(MyNode v) {
		if (v.getInDegree() == 1 && v.getOutDegree() == 1) {
			MyEdge e1 = v.getInEdges().next();
			MyEdge e2 = v.getOutEdges().next();
			if (disabledEdges.contains(e1) && disabledEdges.contains(e2))
				return true;
		}
		return false;
	}

	public int getMinRetCrossings() {
		return minRetCrossings;
	}

	public int getMinTreeCrossings() {
		return minTreeCrossings;
	}

	public int getMinNetCrossings() {
		return minNetCrossings;
	}

	public Vector<Vector<MyNode>> getBestLayering() {
		return bestLayering;
	}

}
