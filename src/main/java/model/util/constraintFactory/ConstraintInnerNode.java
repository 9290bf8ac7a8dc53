/*
 * Evaluates a subtree of constraints by combining the results of its children, and gives each
 * inner child a back-link to this node when it is added.
 */
package model.util.constraintFactory;

import java.util.Vector;

/**
 * tree of constraints:
 * inner node: and, or
 *
 */
public class ConstraintInnerNode implements ConstraintNode {

	private ConstraintInnerNode parentConstraint;
	private Vector<ConstraintNode> childConstraints = new Vector<>();
	private ConstraintManager.NodeType type; //AND, OR

	public ConstraintInnerNode(ConstraintManager.NodeType type) {
		this.type = type;
	}

	@Override
	public boolean getResult() {
		// Every child is evaluated before the results are combined, so evaluation never
		// short-circuits.
		Vector<Boolean> childResult = new Vector<>();

		for(ConstraintNode c : childConstraints) {
			childResult.add(c.getResult());
		}

		if(type== ConstraintManager.NodeType.AND) {
			for(boolean b: childResult) {
				if(!b) {
					return false;
				}
			}
			return true;
		} 
		// Any type other than AND is treated as OR; with no children, AND yields true and OR
		// yields false.
		for(boolean b: childResult) {
			if(b) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isLeave() {
		return false;
	}

	@Override
	public Vector<ConstraintNode> getChildConstraints() {
		return childConstraints;
	}

	public void addChildConstraint(ConstraintNode v) {
		// Only inner children get their parent set here, so leaf children keep whatever parent
		// they had, and removal does not clear it.
		if(v instanceof ConstraintInnerNode) {
			((ConstraintInnerNode) v).setParentConstraint(this);
		}
		childConstraints.add(v);
	}

	public void removeChildConstraint(ConstraintNode v) {
		childConstraints.remove(v);
	}

	public void setType(ConstraintManager.NodeType type) {
		this.type= type;
	}

	@Override
	public ConstraintManager.NodeType getNodeType() {
		return type;
	}

	public void setParentConstraint(ConstraintInnerNode p) {
		this.parentConstraint= p;
	}

	public ConstraintInnerNode getParentConstraint() {
		return parentConstraint;
	}
}
