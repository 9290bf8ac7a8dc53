/*
 * Swing frame where the user picks a multiple-alignment algorithm, a sequence type, a tree
 * algorithm and an outgroup, then starts or cancels a phylogenetic tree computation through the
 * View. Combo box display strings are turned into PhyloManager enums through three hashtables that
 * the constructor fills before it builds the panels. The three inner panels assign the window's
 * combo box and checkbox fields while they are constructed, so those fields exist only after the
 * window constructor has run. The Start button flips to Cancel while a run is active, and
 * cancelComputation, computationFinished and reportError each restore it and re-enable the
 * choices. Every state change is logged with a time stamp in the text area, and setFastaFile
 * refills the outgroup choices from the taxa of a loaded file.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import model.algorithms.phyloPipeline.PhyloManager;
import model.algorithms.phyloPipeline.util.FastaFile;

public class PhyloTreeWindow extends JFrame implements ActionListener {
	// ==================================================
    // CONSTANTS (names of algorithms and sequence types)
    //
    private final String[] maAlgos   = { "ClustalO", "PRANK", "MAFFT", "ClustalW" };
    private final String[] treeAlgos = { "RAxML", "PhyML", "MrBayes" };
    private final String[] seqTypes = { "AUTO", "Protein", "DNA" };
    /**
     * Lookups use the exact display string, so a string missing from these maps gives null, which
     * would be handed on to the View.
     */
    private final Hashtable<String, PhyloManager.MAComputation> maAlgoToCmp = new Hashtable<String, PhyloManager.MAComputation>();
    private final Hashtable<String, PhyloManager.TreeComputation> treeAlgoToCmp = new Hashtable<String, PhyloManager.TreeComputation>();
    private final Hashtable<String, PhyloManager.SeqType> seqTypeToType = new Hashtable<String, PhyloManager.SeqType>();
    // ==================================================
    // VARIABLES
    //
    private JComboBox<String> seqList,
                              maList,
    				   		  treeList,
    				   		  outgroupList;
    /**
     * Shown checked and disabled, so the user cannot change it.
     */
    private JCheckBox binaryTree;

    private JTextArea textArea;
    private JButton button;
    private View view;

    // ==================================================
    // METHODS
    //
	public PhyloTreeWindow(View view) {
		// Keys come from the arrays by index, so an edited label stays in step with the combo box
		// that shows it.
		maAlgoToCmp.put(maAlgos[0], PhyloManager.MAComputation.ClustalO);
		maAlgoToCmp.put(maAlgos[1], PhyloManager.MAComputation.PRANK);
		maAlgoToCmp.put(maAlgos[2], PhyloManager.MAComputation.MAFFT);
		maAlgoToCmp.put(maAlgos[3], PhyloManager.MAComputation.ClustalW);
		
		treeAlgoToCmp.put(treeAlgos[0], PhyloManager.TreeComputation.RAxML);
		treeAlgoToCmp.put(treeAlgos[1], PhyloManager.TreeComputation.PhyML);
		treeAlgoToCmp.put(treeAlgos[2], PhyloManager.TreeComputation.MrBayes);
		
		seqTypeToType.put(seqTypes[0], PhyloManager.SeqType.AUTO);
		seqTypeToType.put(seqTypes[1], PhyloManager.SeqType.PROTEIN);
		seqTypeToType.put(seqTypes[2], PhyloManager.SeqType.DNA);
		
	    this.view = view;
	    // Only the log scroll pane uses these, giving it 400 by 133 pixels (400 / 3 truncated).
	    int width = 400;
	    int height = 400;
	    setTitle("Phylogenetic Tree");
        // setLocationRelativeTo takes a Component, so the View passed in must be one.
        setAlwaysOnTop(true);
        setLocationRelativeTo(view);
	    // alignment and sequence panels on top, tree panel below,
	    // then the start button and the status log at the bottom
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);

            gbc.gridy = 0;
            gbc.gridx = 0;
            JPanel maPanel = new MAPanel(this);
            gbl.setConstraints(maPanel, gbc);
            add(maPanel);
            
            gbc.gridy = 0;
            gbc.gridx = 1;
            JPanel seqPanel = new SeqPanel(this);
            gbl.setConstraints(seqPanel, gbc);
            add(seqPanel);
            
            gbc.gridy = 1;
            gbc.gridx = 0;
            JPanel treePanel = new TreePanel(this);
            gbl.setConstraints(treePanel, gbc);
            add(treePanel);
        

        // Fill BOTH and gridwidth 2 are set after the three panels, so the panels keep the default
        // single cell while the button and the log span both columns.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.gridy = 2;
        gbc.gridx = 0;
            button = new JButton("Start");
            button.addActionListener(this);
            gbl.setConstraints(button, gbc);
            add(button);
        
        gbc.gridy = 3;
        gbc.gridx = 0;
        // With REMAINDER as gridheight the log takes the last row.
        gbc.gridheight = GridBagConstraints.REMAINDER;
            textArea = new JTextArea();
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setPreferredSize(new Dimension(width, height / 3));
            scrollPane.setMaximumSize(new Dimension(width, height / 3));
            gbl.setConstraints(scrollPane, gbc);
            add(scrollPane);
		// pack runs after every component is added, so the frame takes their preferred sizes
		// before resizing is locked.
		setVisible(false); // open hidden
        pack();
        setResizable(false);
    }
	

	/**
	 * Inner, not static, class so its constructor can assign the window's seqList field and
	 * register the window as its listener.
	 */
	public class SeqPanel extends JPanel {
		private static final long serialVersionUID = 1L;

        public SeqPanel(PhyloTreeWindow window) {
		GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        // The 20 pixel top inset leaves room above the first row for the title that paintComponent
        // draws.
        gbc.insets = new Insets(20, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
	    	gbc.gridy = 0;
	        gbc.gridx = 0;
	        JLabel seqLabel = new JLabel("Sequence Type: ");
	        gbl.setConstraints(seqLabel, gbc);
	        add(seqLabel);
	        
	        gbc.gridy = 0;
	    	gbc.gridx = 1;
        	seqList = new JComboBox<String>(seqTypes);
    		seqList.setSelectedIndex(0);
    		seqList.addActionListener(window);
    		gbl.setConstraints(seqList, gbc);
    		add(seqList);
        gbc.insets = new Insets(5, 5, 5, 5); 		
	    }

		/**
		 * Draws the bold title with its baseline at the text height and x at 5, then a light gray
		 * frame whose top edge runs at half the text height, so the line passes through the middle
		 * of the title.
		 */
		protected void paintComponent(Graphics g) {
            Graphics2D g2D = (Graphics2D) g;
            FontRenderContext frc = g2D.getFontRenderContext();
            Font f = new Font("Verdana", Font.BOLD, 10);
            TextLayout tl = new TextLayout("Sequences", f, frc);
            Rectangle2D r = tl.getBounds();
            tl.draw(g2D, 5, (float) (r.getHeight()));
            // border around the panel, interrupted by the title
            g.setColor(Color.LIGHT_GRAY);
            // The top edge starts 2 pixels past the text's right end; a title 80 pixels wide
            // starts the line at x 87, leaving a gap where the title sits.
            g.drawLine((int) (r.getWidth() + 2 + 5), (int) (r.getHeight() / 2), this.getWidth() - 1, (int) (r.getHeight() / 2));
            g.drawLine(1, this.getHeight() - 1, 1, (int) (r.getHeight() / 2));
            g.drawLine(1, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
            g.drawLine(this.getWidth() - 1, this.getHeight() - 1, this.getWidth() - 1, (int) (r.getHeight() / 2));
        }
	}
	
	public class MAPanel extends JPanel {
		private static final long serialVersionUID = 1L;

        public MAPanel(PhyloTreeWindow window) {
		GridBagLayout gbl = new GridBagLayout();
	        setLayout(gbl);
	        GridBagConstraints gbc = new GridBagConstraints();
	        gbc.insets = new Insets(20, 5, 5, 5);
	        gbc.fill = GridBagConstraints.HORIZONTAL;
		        
		        gbc.gridy = 0;
		        gbc.gridx = 0;
		        JLabel maLabel = new JLabel("Algorithm: ");
		        gbl.setConstraints(maLabel, gbc);
		        add(maLabel);
		        
		        gbc.gridy = 0;
		    	gbc.gridx = 1;
	        	maList = new JComboBox<String>(maAlgos);
	    		maList.setSelectedIndex(0);
	    		maList.addActionListener(window);
	    		gbl.setConstraints(maList, gbc);
	    		add(maList);
	        gbc.insets = new Insets(5, 5, 5, 5); 		
		    }

			/**
			 * Same title and frame drawing as SeqPanel, with a different title string.
			 */
			protected void paintComponent(Graphics g) {
	            Graphics2D g2D = (Graphics2D) g;
	            FontRenderContext frc = g2D.getFontRenderContext();
	            Font f = new Font("Verdana", Font.BOLD, 10);
	            TextLayout tl = new TextLayout("Multiple Alignment", f, frc);
	            Rectangle2D r = tl.getBounds();
	            tl.draw(g2D, 5, (float) (r.getHeight()));
	            // border around the panel, interrupted by the title
	            g.setColor(Color.LIGHT_GRAY);
	            g.drawLine((int) (r.getWidth() + 2 + 5), (int) (r.getHeight() / 2), this.getWidth() - 1, (int) (r.getHeight() / 2));
	            g.drawLine(1, this.getHeight() - 1, 1, (int) (r.getHeight() / 2));
	            g.drawLine(1, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
	            g.drawLine(this.getWidth() - 1, this.getHeight() - 1, this.getWidth() - 1, (int) (r.getHeight() / 2));
	        }
		}
	
	/**
	 * Holds the tree algorithm, the outgroup choice and the binary tree checkbox, and assigns
	 * treeList, outgroupList and binaryTree.
	 */
	public class TreePanel extends JPanel {
		private static final long serialVersionUID = 1L;

        public TreePanel(PhyloTreeWindow window) {
		GridBagLayout gbl = new GridBagLayout();
	        setLayout(gbl);
	        GridBagConstraints gbc = new GridBagConstraints();
	        gbc.insets = new Insets(20, 5, 5, 5);
	        gbc.fill = GridBagConstraints.HORIZONTAL;
		        
		        gbc.gridy = 0;
		        gbc.gridx = 0;
		        JLabel maLabel = new JLabel("Algorithm: ");
		        gbl.setConstraints(maLabel, gbc);
		        add(maLabel);
		        
		        gbc.gridy = 0;
		    	gbc.gridx = 1;
	        	treeList = new JComboBox<String>(treeAlgos);
	    		treeList.setSelectedIndex(0);
	    		treeList.addActionListener(window);
	    		gbl.setConstraints(treeList, gbc);
	    		add(treeList);
	     
	    		gbc.insets = new Insets(5, 5, 5, 5); 		
	    		gbc.gridy = 1;
	            gbc.gridx = 0;
	            JLabel outgroupLabel = new JLabel("Outgroup: ");
	            gbl.setConstraints(outgroupLabel, gbc);
	            add(outgroupLabel);
	            
	            gbc.gridy = 1;
	        	gbc.gridx = 1;
	        	// A single empty item keeps an item selected before any FASTA file is loaded; an
	        	// empty outgroup is left out of the status line in startComputation.
	        	String[] taxaList = { "" };
	        	outgroupList = new JComboBox<String>(taxaList);
	        	outgroupList.setSelectedIndex(0);
	        	outgroupList.addActionListener(window);
	    		gbl.setConstraints(outgroupList, gbc);
	    		add(outgroupList);
	    		
	    		
    		// Width 2 lets the checkbox span both the label column and the combo box column.
    		gbc.gridwidth = 2;	
    		gbc.gridy = 2;
            gbc.gridx = 0;
	    		binaryTree = new JCheckBox("Binary Trees");
	    		binaryTree.setSelected(true);
	    		binaryTree.setEnabled(false);
	    		gbl.setConstraints(binaryTree, gbc);
	    		add(binaryTree);
		    }

			protected void paintComponent(Graphics g) {
	            Graphics2D g2D = (Graphics2D) g;
	            FontRenderContext frc = g2D.getFontRenderContext();
	            Font f = new Font("Verdana", Font.BOLD, 10);
	            TextLayout tl = new TextLayout("Phylogentic Tree", f, frc);
	            Rectangle2D r = tl.getBounds();
	            tl.draw(g2D, 5, (float) (r.getHeight()));
	            // border around the panel, interrupted by the title
	            g.setColor(Color.LIGHT_GRAY);
	            g.drawLine((int) (r.getWidth() + 2 + 5), (int) (r.getHeight() / 2), this.getWidth() - 1, (int) (r.getHeight() / 2));
	            g.drawLine(1, this.getHeight() - 1, 1, (int) (r.getHeight() / 2));
	            g.drawLine(1, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
	            g.drawLine(this.getWidth() - 1, this.getHeight() - 1, this.getWidth() - 1, (int) (r.getHeight() / 2));
	        }
		}
	
	/**
	 * Sets the button to Cancel before handing off, so the next click reaches cancelComputation;
	 * the outgroup is passed as the raw string, empty included.
	 */
	private void startComputation() {
		button.setText("Cancel");
		enableAll(false);
		String maAlgorithm = maList.getSelectedItem().toString();
		String treeAlgorithm = treeList.getSelectedItem().toString();
		String outgroup = outgroupList.getSelectedItem().toString();
		String seqType = seqList.getSelectedItem().toString();

		view.cmpPhyloTree(maAlgoToCmp.get(maAlgorithm), treeAlgoToCmp.get(treeAlgorithm), outgroup,
				seqTypeToType.get(seqType));

		// For example, with the defaults and outgroup "A" the log reads "Computing Phylogenetic
		// Tree via ClustalO and RAxML with Parameters:  Sequence Type AUTO, Outgroup \"A\"".
		String status = new StringBuilder("Computing Phylogenetic Tree via ").append(maList.getSelectedItem())
				.append(" and ").append(treeList.getSelectedItem()).append(" with Parameters:  Sequence Type ")
				.append(seqList.getSelectedItem()).toString();
		if (!outgroup.isEmpty())
			status = status.concat(new StringBuilder(", Outgroup \"").append(outgroupList.getSelectedItem()).append("\"").toString());
		addStatus(status);
	}
	
	/**
	 * Prefixes each entry with the local time as hours, minutes and seconds and ends it with a
	 * newline, so entries stack one per line.
	 */
	private void addStatus(String status) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        textArea.append(new StringBuilder(sdf.format(date)).append(" ").append(status).append("\n").toString());
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// The window also listens to every combo box, but only button clicks act here; the button
		// label alone decides between starting and cancelling, so the text must match "Start"
		// exactly.
		if (e.getSource().equals(button)) {
			if (button.getText().equals("Start"))
				startComputation();
			else
				cancelComputation();
		}
	}

	/**
	 * Ends the running computation and returns to the idle state, as Cancel does.
	 */
	public void cancelComputation() {
		// Stops the View's work first, then resets the button and the choices so a new run can
		// start.
		view.stopComputations();
		button.setText("Start");
		enableAll(true);
		addStatus("Computation canceled!");
	}
	
	/**
	 * A null file leaves the current outgroup list untouched but still repaints. Otherwise the
	 * list is rebuilt with the empty "no outgroup" entry first, followed by each taxon in the
	 * order getTaxa returns them.
	 */
	public void setFastaFile(FastaFile fastaFile) {
		if (fastaFile != null) {
			outgroupList.removeAllItems();
			outgroupList.addItem("");
			for (String taxon : fastaFile.getTaxa())
				outgroupList.addItem(taxon);
		}
		repaint();
	}

	/**
	 * Unlike cancelComputation, this does not call stopComputations; it only logs and returns the
	 * controls to the idle state.
	 */
	public void computationFinished() {
		addStatus("Computation finished!");
		button.setText("Start");
		enableAll(true);
	}

	public void reportError(String err) {
		// The error text starts on a new line below the warning header in the log.
		addStatus(new StringBuilder("WARNING: Error occurred:\n").append(err).toString());
		button.setText("Start");
		enableAll(true);
	}
	
	/**
	 * The button is not included, so Cancel stays clickable during a run, and binaryTree is left
	 * disabled in both states.
	 */
	private void enableAll(boolean b) {
		maList.setEnabled(b);
		treeList.setEnabled(b);
		outgroupList.setEnabled(b);
		seqList.setEnabled(b);
	}
}
