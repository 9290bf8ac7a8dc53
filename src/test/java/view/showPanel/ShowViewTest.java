/*
 * Checks the Explore window: ShowView puts each given graph in its own Viewer inside a grid, and
 * clicking a panel switches the Recompute Layout menu item. The whole test runs on the Swing event
 * thread and disposes the window even when an assertion fails. The viewers helper collects Viewer
 * panels depth first without looking inside them, and item searches the menu tree for a title.
 */
package view.showPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import model.TreeManager;
import model.util.graph.MyPhyloTree;
import view.graphLayout.Viewer;

class ShowViewTest {

	/** Explore: each graph in its own panel of a fitting grid; a click selects and enables the menu. */
	@Test
	void showsGivenGraphsAndSelects() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Vector<MyPhyloTree> graphs = new Vector<MyPhyloTree>();
			for (String s : new String[] {"((a,b),c);", "(a,(b,c));", "((a,c),b);"}) {
				MyPhyloTree t = new MyPhyloTree();
				t.parseBracketNotation(s);
				t.setName("g" + graphs.size());
				graphs.add(t);
			}
			Vector<String> order = new Vector<String>(java.util.List.of("a", "b", "c"));
			// The arguments are the title, the three named graphs, the taxa order and a new
			// TreeManager.
			ShowView view = new ShowView("Explore", graphs, order, new TreeManager());
			try {
				view.validate();
				Vector<Viewer> viewers = viewers(view);
				assertEquals(3, viewers.size());
				for (int i = 0; i < 3; i++)
					assertEquals(graphs.get(i), viewers.get(i).getPhyloTree());
				Container grid = viewers.get(0).getParent();
				// Three graphs give a 2x2 grid of four components, so each viewer is half the
				// grid's width, within 2 px.
				assertEquals(4, grid.getComponentCount());
				assertEquals(grid.getWidth() / 2, viewers.get(0).getWidth(), 2);

				JMenuItem recompute = item(view.getJMenuBar(), "Recompute Layout");
				assertFalse(recompute.isEnabled());
				viewers.get(1).dispatchEvent(new MouseEvent(viewers.get(1), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				assertTrue(recompute.isEnabled());
				// A second click on the same panel deselects it, and the menu item is disabled
				// again.
				viewers.get(1).dispatchEvent(new MouseEvent(viewers.get(1), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				assertFalse(recompute.isEnabled());

				// A smaller grid keeps every graph, one more row per overflow.
				view.setNewGridSize(1, 1);
				view.validate();
				assertEquals(3, grid.getComponentCount());
				assertEquals(3 * viewers.get(0).getHeight(), grid.getHeight(), 3);
			} finally {
				view.dispose();
			}
		});
	}

	/**
	 * Stops descending at a Viewer, so components inside a viewer are never searched.
	 */
	private static Vector<Viewer> viewers(Component c) {
		Vector<Viewer> found = new Vector<Viewer>();
		if (c instanceof Viewer)
			found.add((Viewer) c);
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(viewers(child));
		return found;
	}

	/**
	 * Searches the menu tree depth first and returns the first item with that exact text, or null.
	 */
	private static JMenuItem item(MenuElement e, String text) {
		if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
			return (JMenuItem) e;
		for (MenuElement sub : e.getSubElements()) {
			JMenuItem found = item(sub, text);
			if (found != null)
				return found;
		}
		return null;
	}
}
