/*
 * Checks the top-down tree panel by painting it into a 400x300 RGB image and comparing pixels.
 * paint shows each Newick string in turn with setPhyloTree and paints only after the last, so a
 * test can put a tree through state left by an earlier one. The tests cover three cases: a smaller
 * tree must look exactly as it does when shown alone, a one-leaf tree must still be drawn, and a
 * hybrid must get an edge from both of its parents.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import model.util.graph.MyPhyloTree;

/**
 * The top-down tree panel, painted into an image.
 */
class PhyloViewerTest {

	/** shows the trees one after another in a 400x300 viewer and paints the last */
	private static BufferedImage paint(PhyloViewer viewer, String... newicks) {
		for (String newick : newicks) {
			MyPhyloTree tree = new MyPhyloTree();
			tree.parseBracketNotation(newick);
			viewer.setPhyloTree(tree);
		}
		// The size is set after the trees are given and before paint, so the drawing fills the
		// same 400x300 area as the image.
		viewer.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		viewer.paint(image.getGraphics());
		return image;
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, 400, 300, null, 0, 400);
	}

	@Test
	void aShallowerTreeIsDrawnAsIfShownAlone() {
		BufferedImage alone = paint(new PhyloViewer(300, 400), "((a,b),c);");
		// The five-leaf tree comes first, so any depth or spacing it leaves behind would move
		// pixels and break the exact array match with the three-leaf tree drawn alone.
		BufferedImage after = paint(new PhyloViewer(300, 400), "((((a,b),c),d),e);", "((a,b),c);");
		assertArrayEquals(pixels(alone), pixels(after));
	}

	@Test
	void aSingleLeafIsDrawn() {
		BufferedImage image = paint(new PhyloViewer(300, 400), "(a);");
		// the root at the top centre
		assertNotEquals(Color.white.getRGB(), image.getRGB(200, 20));
	}

	@Test
	void bothParentsOfAHybridGetTheirEdge() {
		// the two parents of H0 have H0 as their only child, 300 px apart
		BufferedImage image = paint(new PhyloViewer(300, 400), "((((c)#H0),a),((#H0),b));");
		// The bounds start outside 0..399, so the first match overwrites both. If no pixel
		// matches, maxX - minX is -401 and the assertion fails.
		int minX = 400, maxX = -1;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				if (image.getRGB(x, y) == Color.decode("#009900").getRGB()) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
				}
		assertTrue(maxX - minX > 200, minX + ".." + maxX);
	}
}
