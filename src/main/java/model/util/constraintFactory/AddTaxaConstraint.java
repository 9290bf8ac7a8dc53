/*
 * A leaf constraint that holds when the current network's add-taxa value is set (not -1) and is no
 * larger than the manager's best value.
 */
package model.util.constraintFactory;

public class AddTaxaConstraint extends ConstraintLeafNode {

	private ConstraintManager manager;

	public AddTaxaConstraint( ConstraintManager manager) {
		this.manager= manager;
	}

	@Override
	public boolean solveNode() {
		int addTaxaDegree = manager.getNetworkToAddTaxa().get(manager.getCurrentNetwork());
		if(addTaxaDegree!=-1 &&addTaxaDegree<=manager.getBestAddTaxaValue()) {
			return true;
		}
		return false;
	}

	@Override
	public ConstraintManager.NodeType getNodeType() {
		return ConstraintManager.NodeType.AddTaxa;
	}

}
