package model.algorithms.hybridOverlapping.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AG_SimulateTest {

	@TempDir
	Path root;

	@Test
	void computesTheNumberOfADataSetFile() throws Exception {
		Path folder = Files.createDirectories(root.resolve("3 lcaDist/5 Leaves/2 rSPR-moves"));
		Files.writeString(folder.resolve("1.txt"), "((b,c,(e,a)),d);\n(e,((c,a),(b,d)));\n");
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), AG_Simulate.class.getName(), "5", "2", "3", "1", "1", root.toString(), "3")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("Reticulation Number: 2\n") && out.contains("Number Of Clusters: 1\n"), out);
	}

	@Test
	void rerootRunsAllTenTimesAndSucceeds() throws Exception {
		Files.writeString(root.resolve("trees.txt"), "((b,c,(e,a)),d);\n(e,((c,a),(b,d)));\n");
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), Simulate_Files_Reroot.class.getName(), root.toString(), "trees.txt", "1", "")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		assertEquals(10, out.split("Min HNumber: 1\n", -1).length - 1, out);
	}

}
