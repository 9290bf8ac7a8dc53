/*
 * Checks that PanelExporter.writeFile renders a list of panels side by side for every FileType
 * value. Two 60x40 panels, red and blue, are written to one file per type, named after the type in
 * lower case. A PDF is recognised only by its header bytes. Every other type is read back with
 * ImageIO, and its size and one pixel inside each panel are checked.
 */
package view.exportPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanelExporterTest {

	@TempDir
	File dir;

	/** Two panels side by side in each file type: the images read back, the PDF is one. */
	@Test
	void writesEachFileType() throws Exception {
		Vector<JPanel> panels = new Vector<JPanel>();
		for (Color c : new Color[] {Color.red, Color.blue}) {
			JPanel panel = new JPanel();
			panel.setBackground(c);
			panel.setSize(60, 40);
			panels.add(panel);
		}
		// The constructor argument is null, so writeFile must not need it.
		PanelExporter exporter = new PanelExporter(null);
		for (PanelExporter.FileType type : PanelExporter.FileType.values()) {
			File file = new File(dir, "grid." + type.name().toLowerCase());
			exporter.writeFile(panels, type, file);
			if (type == PanelExporter.FileType.PDF) {
				assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), 0, 4));
			} else {
				BufferedImage img = ImageIO.read(file);
				// Width 120 is the two 60 px panels side by side, and height 40 is one panel's
				// height.
				assertEquals(120, img.getWidth());
				assertEquals(40, img.getHeight());
				// x=10 falls in the red panel (0..59) and x=110 in the blue one (60..119). Loose
				// limits rather than exact colours allow for formats that store colours with loss.
				Color left = new Color(img.getRGB(10, 20)), right = new Color(img.getRGB(110, 20));
				assertTrue(left.getRed() > 200 && left.getBlue() < 60, type + " left " + left);
				assertTrue(right.getBlue() > 200 && right.getRed() < 60, type + " right " + right);
			}
		}
	}
}
