/*
 * Parses two six-taxon trees and checks that TerminusRunner, called with a final argument of 0,
 * reports a hybridization number of 2 for them.
 */
package model.algorithms.terminusEst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import model.util.graph.MyPhyloTree;

class TerminusRunnerTest {

	private MyPhyloTree parse(String s) {
		MyPhyloTree t = new MyPhyloTree();
		t.parseBracketNotation(s);
		return t;
	}

	@Test
	void givesTheHybridizationNumberOfTwoTrees() {
		assertEquals(2, new TerminusRunner(parse("(((a,b),c),(d,(e,f)));"), parse("(((a,e),c),(d,(b,f)));"), 0).getHyb());
	}

}
