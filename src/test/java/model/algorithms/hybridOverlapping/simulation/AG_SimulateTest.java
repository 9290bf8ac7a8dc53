/*
 * Starts AG_Simulate and Simulate_Files_Reroot as separate Java processes, using the running JVM
 * and its class path. It gives them a small data folder or tree file in a temporary directory and
 * checks their printed output and exit status.
 */
package model.algorithms.hybridOverlapping.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AG_SimulateTest {

	@TempDir
	Path root;

	/** runs the class's main in its own JVM, as its users start it, and expects status 0 */
	private static String runMain(Class<?> main, String... args) throws Exception {
		// The java binary of the running JVM and the same class path make the child process see
		// the same compiled classes.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All merged output is read before waitFor, so a child that fills the pipe cannot block
		// while the test waits for it.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void computesTheNumberOfADataSetFile() throws Exception {
		// The folder names follow the layout the program walks, and 1.txt holds two trees on five
		// taxa.
		Path folder = Files.createDirectories(root.resolve("3 lcaDist/5 Leaves/2 rSPR-moves"));
		Files.writeString(folder.resolve("1.txt"), "((b,c,(e,a)),d);\n(e,((c,a),(b,d)));\n");
		String out = runMain(AG_Simulate.class, "5", "2", "3", "1", "1", root.toString(), "3");
		// These two trees need 2 reticulations in one cluster.
		assertTrue(out.contains("Reticulation Number: 2\n") && out.contains("Number Of Clusters: 1\n"), out);
	}

	@Test
	void rerootRunsAllTenTimesAndSucceeds() throws Exception {
		Files.writeString(root.resolve("trees.txt"), "((b,c,(e,a)),d);\n(e,((c,a),(b,d)));\n");
		String out = runMain(Simulate_Files_Reroot.class, root.toString(), "trees.txt", "1", "");
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
		// number of occurrences even when the output ends with the marker. The marker must appear
		// exactly ten times.
		assertEquals(10, out.split("Min HNumber: 1\n", -1).length - 1, out);
	}

}
