/*
 * Drives a whole ViewManager window through the calls its menus, sheets and panels make, with a
 * fresh window and a temporary folder for each test. Setup builds the manager on the Swing event
 * thread and takes its first View. Teardown disposes every frame, so the frame lookups in later
 * tests see only their own windows. Swing work goes through onEdt, which blocks until it has run.
 * Computations that the view starts on worker threads are awaited with finishWorkers before any
 * result is read. The helpers find components and buttons by walking container trees depth first.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.util.graph.MyPhyloTree;
import view.DataPanel.DataType;
import view.graphLayout.Viewer;
import view.hybridInfo.HybridInfoTable;
import view.hybridInfo.HybridInfoWindow;

/**
 * The window jobs through the calls its menus and sheets make.
 */
class ViewTest {

	/**
	 * JUnit gives each test a new empty folder. The properties file and every file the tests write
	 * go there.
	 */
	@TempDir
	File dir;

	private ViewManager viewManager;
	private View view;

	@BeforeEach
	void open() throws Exception {
		// The window is built on the event thread as Swing requires. invokeAndWait returns only
		// after the manager exists, so the next line can read its views.
		SwingUtilities.invokeAndWait(() -> viewManager = new ViewManager(new File(dir, "props")));
		// The manager starts with a single view. newAndCloseViewers relies on this when it expects
		// three views after two additions.
		view = viewManager.getViews().firstElement();
	}

	@AfterEach
	void close() throws Exception {
		// Frame.getFrames also lists frames opened during the test, such as extra views and result
		// windows. All are disposed here.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
	}

	/**
	 * invokeAndWait wraps anything the runnable throws in an InvocationTargetException, so an
	 * exception raised inside an onEdt block still fails the test.
	 */
	private void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** waits for the workers, then for the reports they queued */
	private void finishWorkers() throws Exception {
		// The loop joins the threads from a copy of the list, so it never iterates the view's live
		// list.
		for (Thread t : new Vector<Thread>(view.workers))
			t.join();
		// An empty task queued now runs only after every event already queued, so reports the
		// workers posted to the event thread have been handled by the time it returns.
		onEdt(() -> {});
	}

	private void loadTwoTrees() throws Exception {
		File file = new File(dir, "trees.txt");
		// Two three-taxon trees with different shapes. They are loaded as Tree_1 and Tree_2 and
		// drawn in panels 0 and 1.
		Files.writeString(file.toPath(), "((a,b),c);\n(a,(b,c));\n");
		onEdt(() -> view.addNewickFile(file));
	}

	/**
	 * Children are searched even when they match, and matches are added in component order. The
	 * get(1) calls below rely on this order to reach the tree sheet.
	 */
	private static <T> Vector<T> components(Container c, Class<T> type, Vector<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				components((Container) child, type, found);
		}
		return found;
	}

	/**
	 * Returns the first button, in depth-first order, whose text is exactly equal. If none matches
	 * it returns null, and the caller's doClick then throws.
	 */
	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : components(c, AbstractButton.class, new Vector<AbstractButton>())) {
			if (text.equals(b.getText()))
				return b;
		}
		return null;
	}

	@Test
	void mainWindow() throws Exception {
		Vector<String> menus = new Vector<String>();
		for (int i = 0; i < view.getJMenuBar().getMenuCount(); i++)
			menus.add(view.getJMenuBar().getMenu(i).getText());
		assertEquals("[File, Edit, Algorithms, View, Help]", menus.toString());
		// The default grid holds four viewer panels.
		assertEquals(4, view.getMultiViewer().getViewers().size());
		assertTrue(view.isShowing());
	}

	@Test
	void loadAndEnterTrees() throws Exception {
		loadTwoTrees();
		// Each Newick line of the file becomes one tree entry.
		assertEquals(2, view.getDataPanel().getNumberOfEntries(DataType.TREE));
		// each graph is drawn in a free panel
		assertEquals("((a,b),c)", view.getMultiViewer().getViewers().get(0).getPhyloTree().toString());
		assertEquals("(a,(b,c))", view.getMultiViewer().getViewers().get(1).getPhyloTree().toString());
		// entered lines: a network is listed as a network, a bad line is refused
		Vector<String> rejected = new Vector<String>();
		// addNewickStrings returns the refused lines. The blank line is not among them, the
		// unbalanced line is, and the line with #H0 is filed as a network.
		onEdt(() -> rejected.addAll(view.addNewickStrings("((a,(b)#H0),(#H0,c));\n\n((a,b)\n")));
		assertEquals("[((a,b)]", rejected.toString());
		assertEquals(1, view.getDataPanel().getNumberOfEntries(DataType.NETWORK));
	}

	@Test
	void showAndRenameInTheSheet() throws Exception {
		loadTwoTrees();
		// The second table found in the data panel is taken to be the tree sheet.
		JTable trees = components(view.getDataPanel(), JTable.class, new Vector<JTable>()).get(1);
		Viewer viewer = view.getMultiViewer().getViewers().get(1);
		onEdt(() -> {
			// Panel 1 is selected first, so the click on the sheet draws its tree there and not in
			// panel 0.
			view.getMultiViewer().updateSelection(viewer);
			// A click at (5,5) falls on row 0, which holds Tree_1.
			trees.dispatchEvent(new MouseEvent(trees, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		// the click draws Tree_1 in the selected panel
		assertEquals("Tree_1", viewer.getPhyloTree().getName());
		onEdt(() -> {
			// Tree_1 is renamed to the name the other row already holds.
			trees.editCellAt(0, 0);
			((JTextComponent) trees.getEditorComponent()).setText("Tree_2");
			trees.getCellEditor().stopCellEditing();
		});
		// a taken name gets ".1", and the graph follows
		assertEquals("Tree_2.1", trees.getValueAt(0, 0));
		assertEquals("Tree_2.1", viewer.getPhyloTree().getName());
	}

	@Test
	void renameGoesOnceToTheRowBeingEdited() throws Exception {
		loadTwoTrees();
		JTable trees = components(view.getDataPanel(), JTable.class, new Vector<JTable>()).get(1);
		onEdt(() -> {
			// Tree_1 clicked twice, then the keys move to Tree_2 and typing starts the edit there
			for (int i = 0; i < 2; i++)
				trees.dispatchEvent(new MouseEvent(trees, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			// After two clicks on row 0, the edit opens on row 1. The rename must reach row 1
			// only, and once.
			trees.editCellAt(1, 0);
			((JTextComponent) trees.getEditorComponent()).setText("Zed");
		});
		// the sheet listens once, besides the table itself
		assertEquals(2, ((DefaultCellEditor) trees.getCellEditor()).getCellEditorListeners().length);
		onEdt(() -> trees.getCellEditor().stopCellEditing());
		assertEquals("Tree_1", trees.getValueAt(0, 0));
		assertEquals("Zed", trees.getValueAt(1, 0));
		assertEquals("Zed", view.getMultiViewer().getViewers().get(1).getPhyloTree().getName());
	}

	@Test
	void popupMenuOpensOnAReleaseTrigger() throws Exception {
		Viewer viewer = view.getMultiViewer().getViewers().get(0);
		// The popup-trigger flag is set on a release, not a press, as some platforms report it. A
		// selected path of length 1 means one popup is open.
		onEdt(() -> viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		int open = MenuSelectionManager.defaultManager().getSelectedPath().length;
		// The count is read first and the menu then cleared, so no open popup is left behind for
		// later tests.
		onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		assertEquals(1, open);
	}

	@Test
	void loadViewerGivesTheChooserItsFiltersBack() throws Exception {
		JMenuItem loadViewer = (JMenuItem) button(view.getJMenuBar().getMenu(0).getPopupMenu(), "Load Viewer");
		// The chooser dialog is modal, so the click is queued with invokeLater. invokeAndWait
		// would block until the dialog closed.
		SwingUtilities.invokeLater(loadViewer::doClick);
		Vector<JFileChooser> chooser = new Vector<JFileChooser>();
		// The loop polls up to 100 times at 50 ms intervals, about 5 s in all, until a showing
		// window holds a JFileChooser.
		for (int i = 0; i < 100 && chooser.isEmpty(); i++) {
			Thread.sleep(50);
			onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing())
						components(w, JFileChooser.class, chooser);
				}
			});
		}
		onEdt(() -> chooser.firstElement().cancelSelection());
		// This lets the Load Viewer action finish its work after the dialog returns before the
		// chooser's filters are checked.
		onEdt(() -> {});
		// Load Trees/Networks then sees all files again
		assertTrue(chooser.firstElement().isAcceptAllFileFilterUsed());
		assertEquals(chooser.firstElement().getAcceptAllFileFilter(), chooser.firstElement().getFileFilter());
	}

	@Test
	void gridAndSelection() throws Exception {
		loadTwoTrees();
		MultiViewer multiViewer = view.getMultiViewer();
		// Changing the grid to 3x1 keeps the loaded trees in their panels.
		onEdt(() -> view.setNewGridSize(3, 1));
		assertEquals(3, multiViewer.getColumns());
		assertEquals(1, multiViewer.getRows());
		assertNotNull(multiViewer.getViewers().get(1).getPhyloTree());
		onEdt(() -> view.selectAllPanels());
		assertEquals(3, multiViewer.getSelectedViewers().size());
		onEdt(() -> view.selectNoPanels());
		assertEquals(0, multiViewer.getSelectedViewers().size());
		// Add All Trees fills the grid, growing it when it is full
		onEdt(() -> view.addAll(DataType.TREE));
		// A second call finds the three-panel grid already filled, so the grid must grow. Six
		// panels, all with a graph, are expected.
		onEdt(() -> view.addAll(DataType.TREE));
		assertEquals(6, multiViewer.getViewers().size());
		for (Viewer v : multiViewer.getViewers())
			assertNotNull(v.getPhyloTree());
	}

	@Test
	void hybridizationNetworksAndLayout() throws Exception {
		loadTwoTrees();
		onEdt(() -> {
			view.selectAllPanels();
			// The networks are computed on worker threads from the trees in the selected panels.
			// Three networks result for this pair.
			view.cmpHybridNetworks();
		});
		finishWorkers();
		assertEquals(3, view.getDataPanel().getNumberOfEntries(DataType.NETWORK));
		// the first two networks fill the free panels
		Viewer viewer = view.getMultiViewer().getViewers().get(2);
		MyPhyloTree network = viewer.getPhyloTree();
		assertEquals("Network_1", network.getName());

		onEdt(() -> {
			view.selectNoPanels();
			// Only the network's panel is selected, so Hybrid Info and the property computation
			// both act on it alone.
			view.getMultiViewer().updateSelection(viewer);
			view.showHybridInfo();
			view.cmpNetworkProps();
		});
		finishWorkers();
		boolean hybridInfoShown = false;
		for (Frame f : Frame.getFrames())
			hybridInfoShown |= f instanceof HybridInfoWindow && f.isShowing();
		assertTrue(hybridInfoShown);
		// Level, time degree and add-taxa degree are set on the shown network object itself, which
		// is why the test reads them from the variable taken earlier.
		assertEquals(1, network.getLevel());
		assertNotNull(network.getTimeDegree());
		assertNotNull(network.getAddTaxaDegree());
	}

	@Test
	void oneClickOnAShowBoxTogglesItOnce() {
		Vector<Integer> toggled = new Vector<Integer>();
		// Overriding changeTreeAppearance records which rows are toggled without needing a live
		// view, so null is passed as the second argument.
		HybridInfoTable table = new HybridInfoTable(400, null) {
			public void changeTreeAppearance(int row, boolean selected) {
				toggled.add(row);
			}
		};
		((DefaultTableModel) table.getModel()).addRow(new Object[] {"t", "", new JButton(), new JCheckBox()});
		table.setSize(400, 30);
		table.doLayout();
		// This x is 5 px inside column 3, the check box cell. The full press, release and click
		// sequence must toggle row 0 exactly once, because reacting to both press and click would
		// toggle it twice.
		int x = table.getCellRect(0, 3, true).x + 5;
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
			table.dispatchEvent(new MouseEvent(table, id, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(List.of(0), toggled);
	}

	@Test
	void abortDropsTheResult() throws Exception {
		loadTwoTrees();
		onEdt(() -> {
			view.selectAllPanels();
			view.cmpHybridNetworks();
			// The abort comes in the same event-thread task as the start, so no worker report can
			// be handled before it. No network may be added afterwards.
			view.abortWorkers();
		});
		finishWorkers();
		assertEquals(0, view.getDataPanel().getNumberOfEntries(DataType.NETWORK));
	}

	@Test
	void rerootListsTrees() throws Exception {
		loadTwoTrees();
		onEdt(() -> {
			view.selectAllPanels();
			view.reRootTrees();
		});
		finishWorkers();
		// Rerooting must add trees beyond the two that were loaded.
		assertTrue(view.getDataPanel().getNumberOfEntries(DataType.TREE) > 2);
	}

	@Test
	void newAndCloseViewers() throws Exception {
		onEdt(() -> {
			viewManager.addViewer();
			viewManager.addViewer();
		});
		assertEquals(3, viewManager.getViews().size());
		// Closes every view except the given one, which stays showing.
		onEdt(() -> viewManager.removeOtherView(view));
		assertEquals(1, viewManager.getViews().size());
		assertTrue(view.isShowing());
	}

	private void computeNetworks() throws Exception {
		loadTwoTrees();
		onEdt(() -> {
			view.selectAllPanels();
			view.cmpHybridNetworks();
		});
		finishWorkers();
	}

	/**
	 * Returns the first showing frame whose title matches exactly, or null. Disposed frames from
	 * earlier tests are skipped because they are not showing.
	 */
	private static Frame frame(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && title.equals(f.getTitle()))
				return f;
		}
		return null;
	}

	@Test
	void viewerFileRoundTrip() throws Exception {
		computeNetworks();
		File file = new File(dir, "v");
		onEdt(() -> {
			view.setNewGridSize(3, 2);
			// The base name "v" is given here, and the file is read back as "v.hybroscale" on the
			// next line.
			view.saveViewer(file, null);
		});
		// addViewer returns the new view, which becomes the last element of getViews.
		onEdt(() -> viewManager.addViewer().loadViewer(new File(dir, "v.hybroscale")));
		View other = viewManager.getViews().lastElement();
		assertEquals(3, other.getMultiViewer().getColumns());
		assertEquals(2, other.getMultiViewer().getRows());
		assertEquals(3, other.getDataPanel().getNumberOfEntries(DataType.NETWORK));
		// Panels 0 to 3 hold the two trees and the first two networks. Each must come back with
		// the same name and bracket string.
		for (int p = 0; p < 4; p++) {
			MyPhyloTree saved = view.getMultiViewer().getViewers().get(p).getPhyloTree();
			MyPhyloTree loaded = other.getMultiViewer().getViewers().get(p).getPhyloTree();
			assertEquals(saved.getName(), loaded.getName());
			assertEquals(saved.toMyBracketString(), loaded.toMyBracketString());
		}
		// the loaded networks keep their input trees for the Hybrid Layout
		onEdt(() -> {
			// Panel 2 holds Network_1. Hybrid Info opening for it shows that the loaded network
			// still has its input trees.
			other.getMultiViewer().updateSelection(other.getMultiViewer().getViewers().get(2));
			other.showHybridInfo();
		});
		assertNotNull(frame("Hybrid Info"));
	}

	@Test
	void saveExploreFilterAndStatistics() throws Exception {
		computeNetworks();
		onEdt(() -> view.saveNewickFile(DataType.NETWORK));
		Frame save = frame("Newick-Strings");
		// The window's first content component is a scroll pane whose view is the text. The text
		// holds one Newick line per network, three in all.
		JTextComponent text = (JTextComponent) ((javax.swing.JScrollPane) ((javax.swing.JFrame) save).getContentPane()
				.getComponent(0)).getViewport().getView();
		assertEquals(3, text.getText().split("\n").length);

		onEdt(() -> view.showAll(DataType.ALL));
		assertNotNull(frame("Explore"));
		onEdt(() -> view.showFilteredNetworks("SELECT\nall hybridization networks\nWHERE\n[Network is best level-k network.]"));
		assertNotNull(frame("Filtered Networks"));

		for (Object[] entry : view.cmpTreeStatistics()) {
			assertTrue(((Vector<?>) entry[0]).size() > 0);
			// Every statistics entry must list some taxa, and its third value must be 3.
			assertEquals(3, entry[2]);
		}
	}

	@Test
	void filterWindowListsEveryTaxonAndUndoesBackToTheParenthesis() throws Exception {
		ConstraintWindow[] window = new ConstraintWindow[1];
		// Four taxa are given, and each must get its own check box.
		onEdt(() -> window[0] = new ConstraintWindow(view, new Vector<String>(List.of("a", "b", "c", "d"))));
		// the fourth taxon has a column of its own
		assertEquals(4, components(window[0], JCheckBox.class, new Vector<JCheckBox>()).size());
		onEdt(() -> {
			button(window[0], "(").doClick();
			button(window[0], "Add Network Constraint").doClick();
			// UNDO must remove only the constraint, so the state after "(" comes back: a
			// constraint is allowed again and AND is not.
			button(window[0], "UNDO").doClick();
		});
		// after "(" a constraint is expected again
		assertTrue(button(window[0], "Add Network Constraint").isEnabled());
		assertFalse(button(window[0], "AND").isEnabled());
	}

	@Test
	void fastaFileAndClusterNetwork() throws Exception {
		File fasta = new File(dir, "s.fasta");
		// Three aligned sequences named a, b and c, each four bases long.
		Files.writeString(fasta.toPath(), ">a\nACGT\n>b\nACGA\n>c\nACTA\n");
		onEdt(() -> view.addFastaFile(fasta));
		assertEquals(1, view.getDataPanel().getNumberOfEntries(DataType.FILE));
		// Showing the file entry puts it in panel 0 and also opens the tree-building window that
		// the last test looks for.
		onEdt(() -> view.getDataPanel().showAll(DataType.FILE, -1));
		Viewer fastaViewer = view.getMultiViewer().getViewers().get(0);
		assertEquals(fasta, fastaViewer.getFastaFile().getFile());
		// the text is set up once, not again on every paint
		onEdt(() -> {
			BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			fastaViewer.paintComponent(image.getGraphics());
			fastaViewer.paintComponent(image.getGraphics());
		});
		// After two paints the panel still has only one child, so the text component was not added
		// again on the second paint.
		assertEquals(1, fastaViewer.getComponentCount());

		loadTwoTrees();
		onEdt(() -> {
			view.selectNoPanels();
			view.getMultiViewer().updateSelection(view.getMultiViewer().getViewers().get(1));
			// The two trees loaded after the FASTA file sit in panels 1 and 2. These two panels
			// are selected for the cluster network.
			view.getMultiViewer().updateSelection(view.getMultiViewer().getViewers().get(2));
			view.cmpClusterNetwork();
		});
		finishWorkers();
		// Four entries are expected in all, one of them the FASTA file.
		assertEquals(3, view.getDataPanel().getNumberOfEntries(DataType.ALL) - 1);
	}

	@Test
	void cancelGivesThePhylogeneticTreeChoicesBack() throws Exception {
		File fasta = new File(dir, "s.fasta");
		Files.writeString(fasta.toPath(), ">a\nACGT\n>b\nACGA\n>c\nACTA\n");
		onEdt(() -> {
			view.addFastaFile(fasta);
			view.getDataPanel().showAll(DataType.FILE, -1);
		});
		PhyloTreeWindow window = null;
		// The last PhyloTreeWindow in the frame list is kept.
		for (Frame f : Frame.getFrames())
			window = f instanceof PhyloTreeWindow ? (PhyloTreeWindow) f : window;
		AbstractButton start = button(window, "Start");
		onEdt(() -> {
			start.doClick();
			// Both clicks run in one event-thread task, so the second comes while the first run is
			// still going. After the workers end, every choice box must be enabled again.
			start.doClick();
		});
		finishWorkers();
		for (JComboBox<?> box : components(window, JComboBox.class, new Vector<JComboBox>()))
			assertTrue(box.isEnabled());
	}
}
