/*
 * Runs the multi-tree simulation classes on small temporary folders and checks the text and files
 * they produce. Console output is captured by swapping System.out. The summary files are built
 * from folder names and from entries that the test writes itself. The simulators' tree sets are
 * parsed back to check that they are binary trees on leaves 1..n. The SimulatorMultiCheck tests
 * set the folder on a fresh instance and then call the static methods, so they depend on that
 * setting reaching the later calls.
 */
package model.algorithms.hybridMulti.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.algorithms.hybridMulti.model.treeObjects.HybridTree;
import model.algorithms.hybridMulti.model.treeObjects.SparseNetNode;
import model.algorithms.hybridMulti.model.treeObjects.SparseNetwork;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * Job B4: the multi-tree runs on small folders and the tree sets of the simulators.
 */
class MultiSimulationTest {

	/** The trees of testArea/MAAFRefined without rho: 4 components in a MAAF, so 3 reticulations. */
	static final String T1 = "((5,1),(8,(10,(3,9))));", T2 = "(1,(5,(3,(9,(10,8)))));";

	/**
	 * JUnit makes a new empty folder for each test, so the summary and matrix files of one test
	 * never meet those of another.
	 */
	@TempDir
	Path dir;

	/**
	 * Runs r with System.out redirected into a byte buffer and returns what was printed. Restoring
	 * the old stream in finally keeps later tests printing to the console even when r throws.
	 */
	private static String capture(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on, so every println reaches the buffer before toString reads it.
		System.setOut(new PrintStream(bytes, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** Every string parses back into a binary tree on the leaves 1..n. */
	private static void assertBinaryTrees(Vector<String> newicks, int n) {
		for (String s : newicks) {
			MyPhyloTree t = new MyPhyloTree();
			t.parseBracketNotation(s);
			assertEquals(n, t.getLeaves().size(), s);
			for (MyNode v : t.getNodes())
				assertTrue(v.getOutDegree() == 0 ? v.getLabel().matches("\\d+") : v.getOutDegree() == 2, s);
		}
	}

	@Test
	void simulatePrintsTheReticulationNumber() throws Exception {
		// The folder holds one data file, 1.txt, with T1 and T2 on separate lines. Both entry
		// points get the same argument array, with that folder first.
		Files.write(dir.resolve("1.txt"), Arrays.asList(T1, T2));
		String[] args = { dir.toString(), "2", "0", "1", "1" };
		for (String out : new String[] { capture(() -> Simulate.main(args)), capture(() -> Simulate_HNetworks.main(args)) }) {
			// Besides the number 3, the output must contain a network count starting with a
			// nonzero digit, then the runtime, the cluster count and the recursive call total, in
			// that order. (?s) lets .* run across line breaks.
			assertTrue(out.contains("Reticulation Number: 3\n"), out);
			assertTrue(out.matches("(?s).*#Networks: [1-9].*Java Runtime: .*Number Of Clusters: .*Total Number of Rec Calls: .*"), out);
		}
	}

	@Test
	void simulatorMultiCheckWritesTheSummary() throws Exception {
		// The nested folder names carry the values that the summaries and matrices repeat. The
		// four trees on leaves 1..10 go into 2.txt, and each differs from the first by one local
		// swap.
		Path d = Files.createDirectories(dir.resolve("4 numOfTrees/2 lcaDist/10 Leaves/5 rSPR-moves"));
		Files.write(d.resolve("2.txt"), Arrays.asList("((((1,2),3),4),(((5,6),7),(8,(9,10))));",
				"((((3,2),1),4),(((5,6),7),(8,(9,10))));", "((((1,2),3),4),(((5,6),8),(7,(9,10))));",
				"((((1,2),3),4),(((5,6),7),(10,(9,8))));"));
		new SimulatorMultiCheck().setFilepath(dir.toString());
		capture(() -> SimulatorMultiCheck.multiTestData(1, 1));
		// The summary name has a space before ".txt", and it must be written exactly that way to
		// be found.
		String summary = new String(Files.readAllBytes(d.resolve("HNetworks-Summary .txt")));
		// The entry must start with the file name, followed on the next line by its running time,
		// and the file must end with the count of one simulation.
		assertTrue(summary.matches("(?s).*2\\.txt\nRunning Time: .*Number Of Clusters: .*1 Simulations done.*"), summary);
	}

	@Test
	void summariesOfTestDataParseIntoMatrices() throws Exception {
		// Here there is one folder level fewer than in the multi-check test, and the data file
		// holds only T1 and T2.
		Path d = Files.createDirectories(dir.resolve("2 lcaDist/10 Leaves/5 rSPR-moves"));
		Files.write(d.resolve("2.txt"), Arrays.asList(T1, T2));
		new SimulatorMultiCheck().setFilepath(dir.toString());
		capture(() -> SimulatorMultiCheck.testData(1));
		// a cancelled run before it, which has no network-count line
		Path summary = d.resolve("HNetworks-Summary .txt");
		List<String> lines = Files.readAllLines(summary);
		// The fake entry is inserted at index 2, after the first two lines of the real file, so
		// the parser sees the unfinished run before the real one.
		lines.addAll(2, Arrays.asList("1.txt", "Hybrid Number: -", "Running Time: DNF in 1 seconds.", "Number Of Clusters: 1",
				"Max Computed Number/Distance: -", "Total Number of Rec Calls: 0", ""));
		Files.write(summary, lines);
		capture(() -> SimulatorMultiCheck.parseNumOfNetworks(dir.toString()));
		String matrix = Files.readString(dir.resolve("HNetwork-matrix.txt"));
		// Each matrix row starts with the three folder numbers 2, 10 and 5. The unfinished entry
		// gives NA for both values. The real entry gives 3 and a positive network count.
		assertTrue(matrix.matches("2 10 5 NA NA \n2 10 5 3 [1-9]\\d* \n"), matrix);
		// one entry where ten are read: nine NA rows follow it
		Files.write(d.resolve("HNumber-Summary.txt"), Arrays.asList("date", "", "2.txt", "Hybrid Number: 3", "Running Time: 0.1",
				"Number Of Clusters: 1", "Max Computed Number/Distance: 3", "Total Number of Rec Calls: 42", ""));
		// The fake HNumber summary has only one entry, so every row after the first must be filled
		// with NA. That is why exactly 10 rows are expected.
		capture(() -> SimulatorMultiCheck.parseSPRSummaries(dir.toString()));
		List<String> rows = Files.readAllLines(dir.resolve("H-matrix.txt"));
		assertEquals(10, rows.size(), rows.toString());
		// The first row repeats the folder numbers, followed by the values read from the single
		// entry. The trailing space after each value is part of the format.
		assertEquals("2 10 5 3 1 0.1 2 3 42 ", rows.get(0));
	}

	@Test
	void plantSimulatorDrawsEachElementEquallyOften() throws Exception {
		// The drawing method is private, so reflection with setAccessible is needed to call it
		// directly.
		Method draw = Plant_Simulator.class.getDeclaredMethod("getRandomSparseNetNode", Vector.class);
		draw.setAccessible(true);
		MyPhyloTree t = new MyPhyloTree();
		t.parseBracketNotation("((1,2),3);");
		Vector<SparseNetNode> leaves = new SparseNetwork(t).getLeaves();
		Plant_Simulator simulator = new Plant_Simulator(3, 1, 1, 1, 1, 0);
		int[] counts = new int[3];
		// 30000 draws over three leaves should give about 10000 each. The bounds 9000 and 11000
		// allow 10% either way, which a uniform draw misses only with negligible probability.
		for (int i = 0; i < 30000; i++)
			counts[leaves.indexOf(draw.invoke(simulator, leaves))]++;
		for (int c : counts)
			assertTrue(c > 9000 && c < 11000, Arrays.toString(counts));
	}

	@Test
	void plantSimulatorsMakeTreeSetsThatParseBack() {
		Vector<Vector<Vector<String>>> runs = new Vector<Vector<Vector<String>>>();
		// A lambda cannot assign a local variable, so the result is added to the runs vector
		// inside the captured call. This run must give two sets of five trees on 10 leaves.
		capture(() -> runs.add(new Plant_Simulator(10, 2, 5, 5, 1, 0.1).run()));
		assertEquals(2, runs.get(0).size());
		for (Vector<String> set : runs.get(0)) {
			assertEquals(5, set.size());
			assertBinaryTrees(set, 10);
		}
		// as testArea.ClusterRandomMulTest calls it
		capture(() -> runs.add(new model.algorithms.hybridOverlapping.simulation.Plant_Simulator(15, 1, 3, 5, 2, 0.5, 0.0, 0.0).run()));
		assertEquals(3, runs.get(1).firstElement().size());
		assertBinaryTrees(runs.get(1).firstElement(), 15);
	}

	@Test
	void simulatorMakesTreeSetsByRSPRMoves() {
		// After run, getTrees must hold 4 sets of 3 trees each on 8 leaves.
		Simulator s = new Simulator(8, 3, 2, 2, 4);
		s.run();
		assertEquals(4, s.getTrees().size());
		for (Vector<HybridTree> trees : s.getTrees()) {
			assertEquals(3, trees.size());
			Vector<String> newicks = new Vector<String>();
			for (HybridTree t : trees)
				newicks.add(t.toBracketString() + ";");
			assertBinaryTrees(newicks, 8);
		}
	}

}
