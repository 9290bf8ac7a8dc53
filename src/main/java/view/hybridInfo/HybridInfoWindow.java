/*
 * Lets the user recolor and show or hide the input trees of a HybridInfo, and pushes the result to
 * every Viewer in selectedViewer. Colors are kept in hInfo; this class keeps only a per-tree
 * visibility map, which starts with all trees visible. Table callbacks and the buttons below end
 * in doEdgeColoring, which rebuilds the color maps and hands them to each viewer.
 */
package view.hybridInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import model.HybridInfo;
import model.util.graph.MyPhyloTree;

import view.graphLayout.Viewer;

public class HybridInfoWindow extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * As an inner class it assigns the outer caption, removeEdgeColors and updateColors fields.
	 * actionPerformed tells these apart by identity. doEdgeColoring reads caption, so it can only
	 * run after this panel is built.
	 */
	public class ButtonPanel extends JPanel {
	
		private static final long serialVersionUID = 1L;
	
		public ButtonPanel(HybridInfoWindow window) {
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.fill = GridBagConstraints.HORIZONTAL;
			
			gbc.insets = new Insets(3,3,3,0);
			
			gbc.gridy = 0; gbc.gridx = 0;
			caption = new JCheckBox("Draw Caption");
			caption.setSelected(true);
			caption.addActionListener(window);
			add(caption,gbc);
			
			gbc.insets = new Insets(3,3,3,3);
			
			gbc.gridy = 1; gbc.gridx = 0;
			removeEdgeColors = new JButton("Remove Coloring");
			removeEdgeColors.addActionListener(window);
			add(removeEdgeColors,gbc);
			
			gbc.gridy = 1; gbc.gridx = 1;
			updateColors = new JButton("Update Coloring");
			updateColors.addActionListener(window);
			add(updateColors,gbc);
		}
	}

	private Vector<Viewer> selectedViewer;
	private HybridInfo hInfo;
	/**
	 * doEdgeColoring unboxes get(t), so every input tree needs an entry; the constructor adds one
	 * per tree.
	 */
	private Hashtable<MyPhyloTree,Boolean> treeToShow;

	public JCheckBox caption;
	private JButton removeEdgeColors, updateColors;
	
	
	public HybridInfoWindow(JPanel parent, Vector<Viewer> selectedViewer, HybridInfo hInfo, int width, int height) {
		this.selectedViewer = selectedViewer;
		this.hInfo = hInfo;
		treeToShow = new Hashtable<MyPhyloTree,Boolean>();
		for (MyPhyloTree t: hInfo.getInputTrees()) {
			treeToShow.put(t, true);
		}
		setLocationRelativeTo(parent);
		
	    setTitle("Hybrid Info");
	    setLayout(new GridBagLayout()); 
	    
	    GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
	    
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
	    gbc.gridx = 0;
		gbc.gridy = 0;
		// Internal padding sets the table area's size; width 400 and height 500 give ipadx 377 and
		// ipady 400.
		gbc.ipady = height-100;
		gbc.ipadx = width-23;

		//add table
		HybridInfoTable infoTable = new HybridInfoTable(width,this);
		// Rows follow hInfo.getInputTrees() order, so table row i is input tree i, which
		// changeTreeAppearance and changeColoring rely on.
		infoTable.addInfo(hInfo);
		
	    add(new JScrollPane(infoTable),gbc);
	    
	    gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.ipady = 0;
		gbc.ipadx = 0;

		//add Panel
		add(new ButtonPanel(this),gbc);
	    
	    setResizable(false);
	    setPreferredSize(new Dimension(width, height));
	    setAlwaysOnTop(true);
	    pack();
	    setVisible(true);
	    // The first coloring runs after the button panel exists, with all trees shown and the
	    // caption box selected.
	    doEdgeColoring();
	}
	
	/**
	 * Shows or hides a tree in the view and redoes the edge coloring.
	 * @param index index of tree to change
	 * @param selected whether the tree is shown
	 */
	public void changeTreeAppearance(int index, boolean selected) {
		// The index is a table row, used here as a position in the input tree list.
		treeToShow.put(hInfo.getInputTrees().get(index), selected);
		doEdgeColoring();
	}
	
	/**
	 * Does edge coloring. Iterates over each shown tree and assigns the color they have chosen.
	 */
	public void doEdgeColoring() {
		// Builds two maps, edge ID to color and tree name to color, from shown trees only. If two
		// shown trees share an ID or a name, the later one in the list wins.
		Hashtable<Integer,Color> edgeIDToColor = new Hashtable<Integer,Color>();
		for (MyPhyloTree t: hInfo.getInputTrees()) {
			if (treeToShow.get(t)) {
				edgeIDToColor.put(hInfo.getEdgeID(t), hInfo.getEdgeColor(t));
			}
		}
		
		Hashtable<String,Color> treeIDToColor = new Hashtable<String,Color>();
		for (MyPhyloTree t: hInfo.getInputTrees()) {
			if (treeToShow.get(t)) {
				treeIDToColor.put(t.getName(), hInfo.getEdgeColor(t));
			}
		}
		
		for (Viewer viewer: selectedViewer) {
			// The caption flag is read on every call, so toggling the box and rerunning this
			// updates the captions.
			viewer.doEdgeCloring(edgeIDToColor, caption.isSelected(), treeIDToColor);
			viewer.repaint();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Removing colors clears only the viewers; hInfo colors and visibility stay, so Update
		// Coloring restores them.
		if (e.getSource() == removeEdgeColors) {
			for (Viewer viewer: selectedViewer) {
				viewer.removeEdgeCloring();
				viewer.repaint();
			}
		}
		else if (e.getSource() == updateColors) {
			doEdgeColoring();
		}
		else if (e.getSource() == caption) {
			doEdgeColoring();
		}
	}

	/**
	 * A null color is ignored; otherwise the row is passed to hInfo as the tree index and
	 * everything is recolored.
	 */
	public void changeColoring(int row, Color c) {
		if (c!=null) {
			hInfo.setEdgeColor(row,c);
			doEdgeColoring();
		}	
	}	
}
