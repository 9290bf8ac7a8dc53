/*
 * Shows a list of trees as bracket strings in a read-only text pane and lets the user save that
 * text to a file. The constructor stacks a scroll pane, a checkbox and a Save button in a grid
 * layout and registers the frame itself as the listener for the checkbox, the button and its own
 * resizing. Toggling the checkbox rebuilds the text through displayNewickStrings, and Save writes
 * exactly the text currently shown, so the file always matches the checkbox state at that moment.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import model.util.graph.MyPhyloTree;

public class SaveWindow extends JFrame implements ComponentListener, ActionListener {
	
	/**
	 * Only the reference is kept, so every refresh reads the caller's current list of trees.
	 */
	private Vector<MyPhyloTree> trees;
	private View view;
	private ViewManager viewManager;
	private JCheckBox includeEdgeLabels;
	private JTextPane textArea;
	private JScrollPane scrollPane;
	private JButton save;
	final int height = 300;
	final int width = 400;
	
	/**
	 * To Display all generated newick-Strings
	 * 
	 * @param viewManager parent of the file chooser
	 * @param parentView view the window is placed relative to
	 * @param trees trees shown as newick-Strings
	 */
	public SaveWindow(ViewManager viewManager, View parentView, Vector<MyPhyloTree> trees){
		
		this.trees = trees;
		this.view = parentView;
		this.viewManager = viewManager;
		setTitle("Newick-Strings");	
		setAlwaysOnTop(true);	
		setSize(new Dimension(width,height));	
		setLocationRelativeTo(parentView);	
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		textArea = new JTextPane();
		textArea.setSelectionColor(Color.LIGHT_GRAY);
		textArea.setEditable(false);
		scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(400,190));
		gbl.setConstraints(scrollPane, gbc);
		add(scrollPane);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		includeEdgeLabels = new JCheckBox("Include Edge Labels");
		includeEdgeLabels.addActionListener(this);
		gbl.setConstraints(includeEdgeLabels, gbc);	
		add(includeEdgeLabels);
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		save = new JButton("Save");		
		save.setMaximumSize(new Dimension(100,50));
		save.addActionListener(this);		
		gbl.setConstraints(save, gbc);
		add(save);
	    
		this.addComponentListener(this);
		// Packing after showing sizes the frame to the components' preferred sizes, and the
		// following refresh fills the text and centres the frame on the parent view again.
		setVisible(true);	
		this.pack();
		this.displayNewickStrings();		
	}
	
	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
			
		if(e.getSource() == includeEdgeLabels){
			displayNewickStrings();
		}else if(e.getSource() == save){
			// Hidden first because this always-on-top frame could otherwise sit over the file
			// chooser.
			this.setVisible(false);
			JFileChooser fc = new JFileChooser();
			int returnVal = fc.showSaveDialog(viewManager);			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				try {
					// FileWriter replaces any existing content of the chosen file rather than
					// appending to it.
					BufferedWriter buf = new BufferedWriter(new FileWriter(file));
					buf.write(this.textArea.getText());
					buf.close();
					JOptionPane.showMessageDialog(this.view, "All trees/networks saved!\n"+file.getAbsolutePath());				
				} catch (IOException e1) {
					setVisible(false);
					JOptionPane.showMessageDialog(this.view, "Can not access file: "+ file.getAbsolutePath());
				}
			}		    
			// Shown again however the chooser ends, so the strings stay at hand.
			this.setVisible(true);
		    
		}
				
	}
	
	/**
	 * Fills the text area with one newick-String per tree, with or without edge labels.
	 */
	private void displayNewickStrings() {		
		// Each tree becomes one line ending in a newline, so an empty list leaves the pane empty.
		this.textArea.setText("");
		String s = "";
		for(MyPhyloTree t : this.trees){
			// When checked, toMyBracketString is used, which the checkbox label ties to edge
			// labels; otherwise the plain toBracketString form is used.
			if(!includeEdgeLabels.isSelected()){
				s = s.concat(t.toBracketString()+"\n");
			} else {
				s = s.concat(t.toMyBracketString()+"\n");
			}			
		}
		this.textArea.setText(s);		
		// Re-centring here means every checkbox toggle moves the frame back over the parent view.
		this.setLocationRelativeTo(view);
		repaint();		
	}

	/*
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {	
		
		// 110 pixels are kept for the checkbox and button rows; a 400x300 frame gives a 400x190
		// pane, which matches the preferred size set in the constructor.
		this.scrollPane.setSize(new Dimension(this.getWidth(), this.getHeight()-110));
		this.scrollPane.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()-110));
		this.scrollPane.setMinimumSize(new Dimension(this.getWidth(), this.getHeight()-110));
		
	}

	/*
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {}
	
	/*
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {}
	
	/*
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {}

}
