/*
 * Base class for the leaves of the constraint tree: getResult delegates to the subclass's
 * solveNode, and getChildConstraints returns null, so callers must check isLeave before iterating
 * children.
 */
package model.util.constraintFactory;

import java.util.Vector;

public abstract class ConstraintLeafNode implements ConstraintNode {

	private ConstraintNode parentConstraint;
	
	public abstract boolean solveNode();
	public abstract ConstraintManager.NodeType  getNodeType(); 

	public void setParentConstraint(ConstraintNode p) {
		this.parentConstraint= p;
	}

	public ConstraintNode getParentConstraint() {
		return parentConstraint;
	}

	@Override
	public boolean isLeave() {
		return true;
	}

	@Override
	public Vector<ConstraintNode> getChildConstraints() {
		return null;
	}

	@Override
	public boolean getResult() {
		return solveNode();
	}
}
