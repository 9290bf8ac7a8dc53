// Stand-in for the outside program TerminusEst (version 3), which cannot be had: it computes the number by this project's own engine.
package model.algorithms.terminusEst;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.util.graph.MyPhyloTree;

/**
 * Computes the hybridization number of two rooted trees, as TerminusRunner asks for it.
 */
public class TerminusEstV3 {

	/**
	 * Reads two trees, one Newick line each, and computes their hybridization number. The search
	 * starts at lowerBound, so a smaller number is never returned.
	 * 
	 * @param args
	 *            not used
	 * @param in
	 *            the two Newick lines
	 * @param lowerBound
	 *            the number the search starts at
	 * @return the hybridization number
	 * @throws IOException
	 */
	public static int main(String[] args, InputStream in, int lowerBound) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		MyPhyloTree[] trees = new MyPhyloTree[2];
		for (int i = 0; i < 2; i++) {
			trees[i] = new MyPhyloTree();
			trees[i].parseBracketNotation(reader.readLine());
		}
		reader.close();
		HybridManager hybridManager = new HybridManager(trees, HybridManager.Computation.EDGE_NUMBER, 1, null, false, "", true, 4, false);
		hybridManager.run();
		return Math.max(lowerBound, hybridManager.getHybridNumber());
	}

}
