package cmdLine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.util.graph.MyPhyloTree;

class HybridLauncherTest {

	@TempDir
	Path dir;

	private HybridManager launch(String mode, boolean ub, String... lines) throws IOException {
		File input = dir.resolve("trees.txt").toFile();
		Files.writeString(input.toPath(), String.join("\n", lines) + "\n");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			return new HybridLauncher().run(input, 0, mode, ub, false);
		} finally {
			System.setOut(out);
			assertTrue(buffer.toString().startsWith("Input:\n" + lines[0].replace(";", "")), buffer.toString());
		}
	}

	@Test
	void hybridizationNumber() throws IOException {
		HybridManager manager = launch("hNum", false, "((a,b),c);", "(a,(b,c));");
		assertEquals(1, manager.getHybridNumber());
		assertEquals(1, manager.getCores());
		assertTrue(manager.getNetworks().isEmpty());
	}

	@Test
	void hybridizationNetworks() throws IOException {
		HybridManager manager = launch("hNet", false, "((a,b),c);", "(a,(b,c));");
		assertEquals(1, manager.getHybridNumber());
		assertEquals(3, manager.getNetworks().size());
		for (MyPhyloTree net : manager.getNetworks())
			assertTrue(net.toMyBracketString().contains("[[0, 1]]") && !net.toBracketString().contains("["));
	}

	@Test
	void upperBoundReachesAtLeastTheNumber() throws IOException {
		String[] trees = { "(((a,b),c),(d,e));", "((((b,c),a),d),e);", "((a,(b,c)),(e,d));" };
		HybridManager exact = launch("hNet", false, trees), bound = launch("hNet", true, trees);
		assertTrue(bound.getHybridNumber() >= exact.getHybridNumber());
		assertFalse(bound.getNetworks().isEmpty());
	}

}
