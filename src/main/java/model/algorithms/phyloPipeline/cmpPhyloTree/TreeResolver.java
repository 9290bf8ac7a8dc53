package model.algorithms.phyloPipeline.cmpPhyloTree;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class TreeResolver {

	/**
	 * Resolves the first node whose out-degree is neither 0 nor 2, then recurses on each variant.
	 * Only fully binary trees are added, so one input can yield many outputs.
	 */
	public void resolveTree(MyPhyloTree t, Vector<TreeObject> resolvedTrees, String outgroup) throws IOException {
		boolean isResolved = true;
		for (MyNode v : t.getNodes()) {
			if (v.getOutDegree() != 0 && v.getOutDegree() != 2) {
				Vector<MyPhyloTree> resTrees = this.resolveNode(t, v, outgroup);
				for (MyPhyloTree resTree : resTrees) {
					this.resolveTree(resTree, resolvedTrees, outgroup);
				}
				isResolved = false;
				break;
			}
		}

		/*
		 * check if the tree is binary
		 */
		if (isResolved) {
			// Edits made during resolution can move the root, so it is looked up again before
			// storing.
			this.setRoot(t);
			resolvedTrees.add(new TreeObject(t));
		}

	}

	/**
	 * 
	 * @param t
	 * @param v
	 * @param outgroup
	 * @return
	 * @throws IOException 
	 */
	private Vector<MyPhyloTree> resolveNode(MyPhyloTree t, MyNode v, String outgroup) throws IOException {

		/*
		 * determine out edges
		 */
		Vector<MyEdge> outEdges = new Vector<MyEdge>();
		Iterator<MyEdge> it = v.getOutEdges();
		
		MyEdge outgroupEdge = null;
		
		while (it.hasNext()) {
			MyEdge outEdge = it.next();
			outEdges.add(outEdge);
			
			/*
			 * check if there is an outgroup node
			 */
			if (v.getInDegree() == 0) {
				// The outgroup is only looked for among the root's children.
				if (t.getLabel(outEdge.getTarget()) != null) {
					if (t.getLabel(outEdge.getTarget()).equals(outgroup)) {
						outgroupEdge = outEdge;
					}
				}
			}
		}
		
		if (outgroupEdge != null) {
			outEdges.remove(outgroupEdge);
		}
		
		
		/*
		 * determining all edge combinations
		 */
		Vector<Vector<MyEdge>> edgeCombis = new Vector<Vector<MyEdge>>();
		// The outgroup edge is left out of the combinations so it is never one of the edges that
		// stay at v.
		this.getAllEdgeCombinations(outEdges,new Vector<MyEdge>(),edgeCombis);
		
		if (outgroupEdge != null) {
			for (Vector<MyEdge> edgeCombi : edgeCombis) {
				// Placed first, the outgroup is moved first and hangs from the topmost new node.
				// Later moves insert nodes below it, so it stays split from all other taxa.
				edgeCombi.add(0,outgroupEdge);
			}
		}
		
		Vector<MyPhyloTree> resolvedTrees = new Vector<MyPhyloTree>();
		
		for (Vector<MyEdge> edgeCombi : edgeCombis) {
			
			/*
			 * make a copy of the input tree
			 */
			MyPhyloTree tCopy = new MyPhyloTree();
			MyNode rootCopy = tCopy.newNode();
			tCopy.setRoot(rootCopy);
			
			Vector<MyEdge[]> toCopy = new Vector<MyEdge[]>();
			toCopy.add(new MyEdge[edgeCombi.size()]);
			toCopy.add(new MyEdge[edgeCombi.size()]);
			for (int i = 0; i < edgeCombi.size(); i++) {
				toCopy.get(0)[i] = edgeCombi.get(i);
			}
			
			// Index i of toCopy.get(1) ends up holding the copy of toCopy.get(0)[i].
			this.copyTree(t.getRoot(), rootCopy, toCopy);
			
			Vector<MyEdge> edgeCombiCopy = new Vector<MyEdge>();
			for (MyEdge e : toCopy.get(1)) {
				edgeCombiCopy.add(e);
			}

			/*
			 * iterate over the copied edges of the combination
			 */
			for (MyEdge e : edgeCombiCopy) {

				// From here on v is the copied node, not the node in t.
				v = e.getSource();
				MyNode w = e.getTarget();
			
				/*
				 * delete the edge
				 */
				tCopy.deleteEdge(e);
				
				/*
				 * add a new root above v if v has no in edge
				 */
				if(v.getInDegree() == 0) {
					MyNode newRoot = tCopy.newNode();
					tCopy.newEdge(newRoot, v);
					tCopy.setRoot(newRoot); 
				}
				
				/*
				 * add a new node above v and connect w with it
				 */
				this.addNode(v.getInEdges().next(), w, tCopy);
			}
		
			// Each of the k-2 moves lifts one child of v onto a new node above v. After the last
			// move v has exactly two children.
			resolvedTrees.add(this.checkTree(tCopy));
		}
		
		return resolvedTrees;
	}

	/**
	 * 
	 * @param e
	 * @param w
	 * @param t
	 */
	private void addNode(MyEdge e, MyNode w, MyPhyloTree t) {
		// Subdivides (v1,v3) with new node v2 and hangs w from v2: v1->v3 becomes v1->v2, v2->v3
		// and v2->w.
		MyNode v1 = e.getSource();
		MyNode v3 = e.getTarget();
		t.deleteEdge(e);
		MyNode v2 = t.newNode();
		t.newEdge(v1, v2);
		t.newEdge(v2, v3);
		t.newEdge(v2, w);
	}

	/**
	 * 
	 * @param t
	 * @return
	 */
	private MyPhyloTree checkTree(MyPhyloTree t) {
		/*
		 *  remove unlabeled leaves and a root with a single child
		 */
		for (MyNode v : t.getNodes()) {
			if (v.getInDegree() == 1 && v.getOutDegree() == 0) {
				// getLabel must return non-null for leaves here.
				if (t.getLabel(v).isEmpty()) {
					this.deleteEdge(v.getInEdges().next(), t);
					t.deleteNode(v);
				}
			}
			if (v.getInDegree() == 0 && v.getOutDegree() == 1) {
				MyEdge e = v.getOutEdges().next();
				MyNode root = e.getTarget();
				t.deleteEdge(e);
				t.deleteNode(v);
				t.setRoot(root);
			}
		}
		
		return t;
	}
	
	
	private void copyTree(MyNode v, MyNode vCopy, Vector<MyEdge[]> toCopy) {
		if (v.getOutDegree() == 0) {
			return;
		}
		Iterator<MyEdge> it = v.getOutEdges();
		// Labels are copied only for edge targets; the copied root gets none.
		MyPhyloTree t = v.getOwner();
		MyPhyloTree tCopy = vCopy.getOwner();
		
		while (it.hasNext()) {
			MyEdge e = it.next();
			MyNode w = e.getTarget();
			
			MyNode wCopy = tCopy.newNode();
			tCopy.setLabel(wCopy, t.getLabel(w));
			MyEdge eCopy = tCopy.newEdge(vCopy, wCopy);
			
			/*
			 * update edge combination vector with the copied edge
			 */
			for (int i = 0; i < toCopy.get(0).length; i++) {
				if (toCopy.get(0)[i].equals(e)) {
					toCopy.get(1)[i] = eCopy;
					break;
				}
			}
			
			/*
			 * invoke copy for the target node
			 */
			this.copyTree(w, wCopy, toCopy);
		}
		
	}

	/**
	 * 
	 * @param e
	 * @param t
	 */
	private void deleteEdge(MyEdge e, MyPhyloTree t) {
		MyNode s = e.getSource();
		// e goes first, so the first out edge of s is a sibling's. If s is left with one child, s
		// is removed and its parent is joined to that child, or that child becomes the root.
		t.deleteEdge(e);
		if (s.getInDegree() != 0 && s.getOutDegree() == 1) {
			MyEdge e1 = s.getInEdges().next();
			MyEdge e2 = s.getOutEdges().next();
			MyNode s1 = e1.getSource();
			MyNode s2 = e2.getTarget();
			t.deleteEdge(e1);
			t.deleteEdge(e2);
			t.deleteNode(s); 
			t.newEdge(s1, s2);
		} 
		else if (s.getOutDegree() == 1) {
			t.setRoot(s.getOutEdges().next().getTarget());
			t.deleteNode(s);
		}
	}

	/**
	 * 
	 * @param t
	 */
	private void setRoot(MyPhyloTree t) {
		for (MyNode v : t.getNodes()) {
			// Nodes left isolated by deletions (no in or out edges) are skipped.
			if ((v.getInDegree() == 0) && (v.getOutDegree() != 0)) {
				t.setRoot(v);
				break;
			}
		}
	}
	
	/**
	 * 
	 * @param outEdges
	 * @param v
	 * @param edgeCombis
	 */
	private void getAllEdgeCombinations(Vector<MyEdge> outEdges, Vector<MyEdge> v, Vector<Vector<MyEdge>> edgeCombis) {
		// Builds every ordered sequence of size-2 distinct edges: 4 edges give 4*3 = 12 sequences
		// of 2. Two edges give one empty sequence. One or zero edges give none.
		if (v.size() != outEdges.size()-2) {
			for (MyEdge e : outEdges) {
				if (v.contains(e) == false) {
					// Each branch extends its own copy of the prefix.
					Vector<MyEdge> vCopy = (Vector<MyEdge>) v.clone();
					vCopy.add(e);
					this.getAllEdgeCombinations(outEdges, vCopy, edgeCombis);
				}
			}
		} else {
			edgeCombis.add(v);
		}
	}
}
