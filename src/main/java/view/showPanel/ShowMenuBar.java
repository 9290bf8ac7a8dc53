/*
 * Menu bar for the show view: Edit selects panels; View sets the grid, layout, label visibility
 * and font size; Help shows an about box. actionPerformed matches the event source by identity and
 * makes one ShowView call per item, or opens the custom grid window. Items that need a selected
 * graph start disabled. graphSelected, fastaFileSelected and nothingSelected switch them as the
 * selection changes.
 */
package view.showPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import model.algorithms.phyloPipeline.util.FastaFile;

public class ShowMenuBar extends JMenuBar implements ActionListener {
	
	private ShowView view;
	/**
	 * The custom item only shows this window; the window itself calls view.setNewGridSize when
	 * submitted.
	 */
	private ShowGridSizeWindow gridSizeWindow;

	private JMenu edit, viewMenu, help;
	private JMenuItem selectAllPanels, selectNoPanels ;
	/**
	 * These three are submenus; disabling one blocks its items, which are never toggled one by
	 * one.
	 */
	private JMenu setGrid, showEdgeLabels, hideEdgeLabels;
	private JMenuItem grid1x1, grid2x2, grid3x3, custom;
	private JMenuItem showNodeLabels, showAllEdgeLabels, showTreeEdgeLabels, showRetEdgeLabels, hideNodeLabels, hideAllEdgeLabels, hideTreeEdgeLabels, hideRetEdgeLabels;
	private JMenuItem increaseFont, decreaseFont, recomputeLayout, hybridLayout;
	private JMenuItem about;

	public ShowMenuBar(ShowGridSizeWindow gridSizeWindow, ShowView showView) {
		view = showView;
		this.gridSizeWindow = gridSizeWindow;

		edit = new JMenu("Edit");
		add(edit);

		selectAllPanels = new JMenuItem("Select All Panels");
		selectAllPanels.addActionListener(this);
		// Ctrl+A fires on key press, since the last argument is false.
		selectAllPanels.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK, false));
		edit.add(selectAllPanels);

		selectNoPanels = new JMenuItem("Select No Panels");
		selectNoPanels.addActionListener(this);
		edit.add(selectNoPanels);


		viewMenu = new JMenu("View");
		add(viewMenu);

		setGrid = new JMenu("Set Grid");
		viewMenu.add(setGrid);

		grid1x1 = new JMenuItem("1x1");
		grid1x1.addActionListener(this);
		setGrid.add(grid1x1);

		grid2x2 = new JMenuItem("2x2");
		grid2x2.addActionListener(this);
		setGrid.add(grid2x2);

		grid3x3 = new JMenuItem("3x3");
		grid3x3.addActionListener(this);
		setGrid.add(grid3x3);

		custom = new JMenuItem("Custom");
		custom.addActionListener(this);
		// Ctrl+G opens the custom grid window.
		custom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK, false));
		setGrid.add(custom);
		
		viewMenu.addSeparator();
		
		recomputeLayout = new JMenuItem("Recompute Layout");
		recomputeLayout.addActionListener(this);
		viewMenu.add(recomputeLayout);
		// Stays disabled until graphSelected runs.
		recomputeLayout.setEnabled(false);
		recomputeLayout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, false));
		
		hybridLayout = new JMenuItem("Hybrid Layout");
		hybridLayout.addActionListener(this);
		hybridLayout.setEnabled(false);
		hybridLayout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, false));
		viewMenu.add(hybridLayout);
		
		viewMenu.addSeparator();
		
		showNodeLabels = new JMenuItem("Show Node Labels");
		showNodeLabels.addActionListener(this);
		showNodeLabels.setEnabled(false);
		viewMenu.add(showNodeLabels);

		showEdgeLabels = new JMenu("Show Edge Labels");
		viewMenu.add(showEdgeLabels);
		// Disabling this submenu makes its three items below unreachable.
		showEdgeLabels.setEnabled(false);
		showAllEdgeLabels = new JMenuItem("All Edges");
		showAllEdgeLabels.addActionListener(this);
		showEdgeLabels.add(showAllEdgeLabels);

		showTreeEdgeLabels = new JMenuItem("Tree Edges");
		showTreeEdgeLabels.addActionListener(this);
		showEdgeLabels.add(showTreeEdgeLabels);

		showRetEdgeLabels = new JMenuItem("Reticulate Edges");
		showRetEdgeLabels.addActionListener(this);
		showEdgeLabels.add(showRetEdgeLabels);
		
		viewMenu.addSeparator();

		hideNodeLabels = new JMenuItem("Hide Node Labels");
		hideNodeLabels.addActionListener(this);
		hideNodeLabels.setEnabled(false);
		viewMenu.add(hideNodeLabels);

		hideEdgeLabels = new JMenu("Hide Edge Labels");
		viewMenu.add(hideEdgeLabels);
		hideEdgeLabels.setEnabled(false);
		hideAllEdgeLabels = new JMenuItem("All Edges");
		hideAllEdgeLabels.addActionListener(this);
		hideEdgeLabels.add(hideAllEdgeLabels);

		hideTreeEdgeLabels = new JMenuItem("Tree Edges");
		hideTreeEdgeLabels.addActionListener(this);
		hideEdgeLabels.add(hideTreeEdgeLabels);

		hideRetEdgeLabels = new JMenuItem("Reticulate Edges");
		hideRetEdgeLabels.addActionListener(this);
		hideEdgeLabels.add(hideRetEdgeLabels);
		
		viewMenu.addSeparator();

		increaseFont = new JMenuItem("Increase Font Size");
		increaseFont.setEnabled(false);
		increaseFont.addActionListener(this);
		// The '+' and '-' accelerators use the key code the platform reports for that character,
		// combined with Ctrl.
		increaseFont.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar('+'), InputEvent.CTRL_DOWN_MASK, false));
		viewMenu.add(increaseFont);

		decreaseFont = new JMenuItem("Decrease Font Size");
		decreaseFont.setEnabled(false);
		decreaseFont.addActionListener(this);
		decreaseFont.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar('-'), InputEvent.CTRL_DOWN_MASK, false));
		viewMenu.add(decreaseFont);
		
		viewMenu.addSeparator();

		help = new JMenu("Help");
		add(help);

		about = new JMenuItem("About");
		about.addActionListener(this);
		help.add(about);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == about) {
			JOptionPane.showMessageDialog(view, "HYBROSCALE\n" + "by Jane Doe\n" + "www.lab.example/software/hybroscale");
		} else if (e.getSource() == grid1x1) {
			view.setNewGridSize(1, 1);
		} else if (e.getSource() == grid2x2) {
			view.setNewGridSize(2, 2);
		} else if (e.getSource() == grid3x3) {
			view.setNewGridSize(3, 3);
		} else if (e.getSource() == custom) {
			// setVisible(true) resets the text field and disables OK before the window appears.
			gridSizeWindow.setVisible(true);
		} else if (e.getSource() == recomputeLayout) {
			view.recomputeLayout();
		} else if (e.getSource() == selectAllPanels) {
			view.selectAllPanels();
		} else if (e.getSource() == selectNoPanels) {
			view.selectNoPanels();
		} else if (e.getSource() == hybridLayout) {
			view.showHybridInfo();
		} else if (e.getSource() == showNodeLabels) {
			// Each show item has a hide item that calls the same ShowView method with false.
			view.showNodeLabels(true);
		} else if (e.getSource() == showAllEdgeLabels) {
			view.showAllEdgeLabels(true);
		} else if (e.getSource() == showTreeEdgeLabels) {
			view.showTreeEdgeLabels(true);
		} else if (e.getSource() == showRetEdgeLabels) {
			view.showRetEdgeLabels(true);
		} else if (e.getSource() == hideNodeLabels) {
			view.showNodeLabels(false);
		} else if (e.getSource() == hideAllEdgeLabels) {
			view.showAllEdgeLabels(false);
		} else if (e.getSource() == hideTreeEdgeLabels) {
			view.showTreeEdgeLabels(false);
		} else if (e.getSource() == hideRetEdgeLabels) {
			view.showRetEdgeLabels(false);
		} else if (e.getSource() == increaseFont) {
			view.changeFontSize(true);
		} else if (e.getSource() == decreaseFont) {
			view.changeFontSize(false);
		}
	}

	/**
	 * Enables all eight graph-dependent items, including recomputeLayout and the two label
	 * submenus.
	 */
	public void graphSelected() {
		recomputeLayout.setEnabled(true);
		hybridLayout.setEnabled(true);
		showNodeLabels.setEnabled(true);
		showEdgeLabels.setEnabled(true);
		hideNodeLabels.setEnabled(true);
		hideEdgeLabels.setEnabled(true);
		increaseFont.setEnabled(true);
		decreaseFont.setEnabled(true);	
	}

	/**
	 * Disables the same items as nothingSelected except recomputeLayout, which keeps whatever
	 * state it had.
	 */
	public void fastaFileSelected(FastaFile fastaFile) {
		showNodeLabels.setEnabled(false);
		showEdgeLabels.setEnabled(false);
		hideNodeLabels.setEnabled(false);
		hideEdgeLabels.setEnabled(false);
		hybridLayout.setEnabled(false);
		increaseFont.setEnabled(false);
		decreaseFont.setEnabled(false);	
	}

	/**
	 * Disables every item that graphSelected enables.
	 */
	public void nothingSelected() {
		recomputeLayout.setEnabled(false);
		showNodeLabels.setEnabled(false);
		showEdgeLabels.setEnabled(false);
		hideNodeLabels.setEnabled(false);
		hideEdgeLabels.setEnabled(false);
		hybridLayout.setEnabled(false);
		increaseFont.setEnabled(false);
		decreaseFont.setEnabled(false);	
	}

	
}
