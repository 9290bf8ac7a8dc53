package model.algorithms.phyloPipeline.cmpPhyloTree;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

import model.algorithms.hybridMulti.model.treeObjects.HybridTree;
import model.algorithms.hybridMulti.model.util.IsomorphismCheck;
import model.algorithms.phyloPipeline.PhyloManager;
import model.algorithms.phyloPipeline.cmpAlignment.AliManager;
import model.algorithms.phyloPipeline.util.FileObject;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * Groups the trees built from each alignment by topology. When a tree has polytomies, each way of
 * resolving them branches into its own grouping, so the result is a set of groupings.
 */
public class TreeManager {

	/**
	 * Each hash table groups the tree objects that are isomorphic w.r.t. to their topology.
	 * Several hash tables exist when a tree could be resolved in more than one binary way.
	 */
	private Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>> treeToObjectsSet;

	private AliManager aliManager;
	
	private String workingDir;
	
	private FileObject fileObject;
	
	private int cores;

	private PhyloManager phyloManager;
	
	public TreeManager(AliManager aliManager, String workingDir, FileObject fileObject, int cores, PhyloManager phyloManager) {
		this.aliManager = aliManager;
		this.workingDir = workingDir;
		this.fileObject = fileObject;
		this.phyloManager = phyloManager;
		// Starts with one empty table. addSingleTreeObject and addMultipleTreeObject only fill
		// tables that already exist, so with no table here no tree would ever be stored.
		treeToObjectsSet = new Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>>();
		treeToObjectsSet.add(new Hashtable<MyPhyloTree, Vector<TreeObject>>());
		this.cores = cores;
	}

	/**
	 * 
	 * @param isDNA 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws URISyntaxException
	 */
	public void run_RAxML(boolean isDNA) throws IOException, InterruptedException, URISyntaxException {
		Vector<TreeObject> treeObjects = new Vector<TreeObject>();

		/*
		 * run RaxML
		 */
		for (File phylip_File : aliManager.getPhylipFiles()) {
			// One tree per PHYLIP file (numOfTrees is 1), so treeObjects lines up with
			// aliManager's file order.
			treeObjects.add(new ViaRAxML_Fast(this).run(phylip_File, workingDir, 1, this.cores, this.fileObject.getOutgroup(), isDNA));
		}

		// Resolves polytomies before grouping, so only binary trees reach the tables.
		addTreeObjectsToSet(treeObjects);

	}

	/**
	 * 
	 * @param isDNA 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws URISyntaxException
	 */
	public void run_PhyMl(boolean isDNA) throws IOException, InterruptedException, URISyntaxException {
		Vector<TreeObject> treeObjects = new Vector<TreeObject>();

		/*
		 * run PhyMl
		 */
		for (File phylip_File : aliManager.getPhylipFiles()) {
			treeObjects.add(new ViaPhyML(this).run(phylip_File, workingDir, 1, this.fileObject.getOutgroup(), isDNA));
		}

		/*
		 * resolve multifurcating trees and add them to the set
		 */
		addTreeObjectsToSet(treeObjects);

	}

    /**
     * 
     * @throws IOException
     * @throws InterruptedException
     * @throws URISyntaxException
     */
    public void run_MrBAYES() throws IOException, InterruptedException, URISyntaxException {
        Vector<TreeObject> treeObjects = new Vector<TreeObject>();

        /*
         * run MrBAYES
         */
        for (File nexus_File : aliManager.getNexusFiles()) {
            treeObjects.add(new ViaMrBAYES(this).run(nexus_File, workingDir, 1, this.cores, this.fileObject.getOutgroup()));
        }

        /*
         * resolve multifurcating trees and add them to the set
         */
        addTreeObjectsToSet(treeObjects);

    }
	
    /**
     * 
     * @param treeObjects
     * @throws IOException
     */
    private void addTreeObjectsToSet(Vector<TreeObject> treeObjects) throws IOException {
        for (TreeObject treeObject : treeObjects) {
            /*
             * resolve polytomies into binary trees
             */
            Vector<TreeObject> resolvedObjects = new Vector<TreeObject>();
            new TreeResolver().resolveTree(treeObject.getPhlyoTree(),resolvedObjects, this.fileObject.getOutgroup());

            // A tree that has no binary resolution, such as one with a node of one child, is kept
            // as it is, so the set is not emptied. Any count above one goes to addMultipleTreeObject.
            if (resolvedObjects.isEmpty())
                resolvedObjects.add(treeObject);
            if (resolvedObjects.size() == 1) {
                /*
                 * there is only one binary tree
                 */
                addSingleTreeObject(resolvedObjects.firstElement());
            } else {
                /*
                 * polytomy was resolved all possible binary ways
                 */
                addMultipleTreeObject(resolvedObjects);
            }
        }
    }


    /**
	 * 
	 * @param treeObject
	 * @param table
	 */
	private void addTreeObjectToTable(TreeObject treeObject, Hashtable<MyPhyloTree,Vector<TreeObject>> table) {
		// Grouping relies on isIsomorphic and not on MyPhyloTree equals/hashCode. The key is the
		// first tree of its class, and a tree joins the first key it matches.
		MyPhyloTree t_curr = treeObject.getPhlyoTree();
		boolean isContained = false;
		for ( MyPhyloTree t_cmp : table.keySet()) {
			if (isIsomorphic(t_curr, t_cmp)) {
				table.get(t_cmp).add(treeObject);
				isContained = true;
				break;
			}
		}
		if (isContained == false) {
			Vector<TreeObject> v = new Vector<TreeObject>();
			v.add(treeObject);
			table.put(t_curr, v);
		}
	}

	/**
	 * adds a single tree object to the set
	 * @param treeObject
	 * @throws IOException
	 */
	private void addSingleTreeObject(TreeObject treeObject) throws IOException {

		/*
		 * add treeObject to each hashmap of the treeToObjectsSet
		 */
		for (Hashtable<MyPhyloTree,Vector<TreeObject>> table : treeToObjectsSet) {
			addTreeObjectToTable(treeObject,table);
		}
	}

	/**
	 * adds multiple tree objects to the set. iteratively adds the treeObjects to multiple instances of all hash tables
	 * @param treeObjects
	 * @throws IOException
	 */
	private void addMultipleTreeObject(Vector<TreeObject> treeObjects) throws IOException {

		// Every resolved tree is paired with every existing table: 2 tables and 3 resolutions give
		// 6 tables. The set grows multiplicatively with each multifurcating tree.
		Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>> newTreeToObjectsSet = new Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>>();

		for (TreeObject treeObject : treeObjects) {
			/*
			 * clone all hashtables of the treeToObjectsSet
			 */
			Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>> treeToObjectsSetClone = new Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>>();
			for (Hashtable<MyPhyloTree,Vector<TreeObject>> table : treeToObjectsSet) {
				Hashtable<MyPhyloTree, Vector<TreeObject>> tableClone = (Hashtable<MyPhyloTree, Vector<TreeObject>>) table.clone();
				// The groups are copied too, so adding to a group of one clone leaves the others alone.
				tableClone.replaceAll((t, objects) -> new Vector<TreeObject>(objects));
				treeToObjectsSetClone.add(tableClone);
			}

			/*
			 * add current treeObject to the clones
			 */
			for (Hashtable<MyPhyloTree,Vector<TreeObject>> table : treeToObjectsSetClone) {
				addTreeObjectToTable(treeObject, table);
			}

			/*
			 * collect the clones for the new set
			 */
			newTreeToObjectsSet.addAll(treeToObjectsSetClone);
		}

		/*
		 * reinitialize treeToObjectsSet
		 */
		treeToObjectsSet.clear();
		treeToObjectsSet = newTreeToObjectsSet;

	}

	/**
	 * checks if two phylogenetic trees t1 and t2 are isomorphic w.r.t. to their topology
	 * @param t1
	 * @param t2
	 * @return
	 */
	private boolean isIsomorphic(MyPhyloTree t1, MyPhyloTree t2) {

		/*
		 * extract the taxa ordering from one tree for the HybridTree objects
		 */
		Vector<String> taxaOrdering = new Vector<String>();
		// The leaf labels of t1 give the taxon order for both HybridTrees, so the check assumes
		// both trees carry the same labels.
		for (MyNode leaf : t1.getLeaves()) {
			taxaOrdering.add(t1.getLabel(leaf));
		}

		/*
		 * convert MyPhyloTrees to HybridTrees and run the IsomorphismCheck
		 */
		HybridTree h1 = new HybridTree(t1, false, taxaOrdering);
		HybridTree h2 = new HybridTree(t2, false, taxaOrdering);
		return new IsomorphismCheck().run(h1, h2);
	}

	/**
	 * 
	 * @return
	 */
	public Vector<Hashtable<MyPhyloTree,Vector<TreeObject>>> getTreeToObjectsSet() {
		// Returns the live vector. addMultipleTreeObject clears it and swaps in a new one.
		return this.treeToObjectsSet;
	}

	/**
	 * reports an error
	 * @param s
	 */
	public void reportError(String s) {
		this.phyloManager.reportError(s);
	}

}
