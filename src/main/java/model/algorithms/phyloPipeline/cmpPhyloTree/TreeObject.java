/*
 * Holds one tree both as a Newick string and as a parsed MyPhyloTree, built either from a tree
 * file or from an existing tree.
 */
package model.algorithms.phyloPipeline.cmpPhyloTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import model.util.graph.MyPhyloTree;

public class TreeObject {
	
	private String newickString;
	
	private MyPhyloTree phyloTree;
	
	/**
	 * 
	 * @param treeFile
	 * @throws IOException
	 */
	public TreeObject(File treeFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(treeFile));
		// Only the first line is read, so the whole tree must sit on one line.
		this.newickString = reader.readLine();
		reader.close();
		this.phyloTree = new MyPhyloTree();
		this.phyloTree.parseBracketNotation(this.newickString); 
	}
	
	/**
	 * 
	 * @param phyloTree
	 */
	public TreeObject(MyPhyloTree phyloTree) {
		this.phyloTree = phyloTree;
		// The string is taken once here, so later edits to the tree do not change it.
		this.newickString = this.phyloTree.toBracketString();
	}

	/**
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getNewickString() throws IOException {
		return this.newickString;
	}
	
	/**
	 * 
	 * @return
	 */
	public MyPhyloTree getPhlyoTree() {
		return this.phyloTree;
	}

}
