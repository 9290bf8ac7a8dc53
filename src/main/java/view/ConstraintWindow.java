/*
 * Collects a textual filter query for hybridization networks: a fixed three-line SELECT/WHERE
 * header followed by one line per added constraint, operator or parenthesis, shown read-only in a
 * text pane. One actionPerformed handler dispatches on the event source, and enableAndOrButtons
 * and enableConstraintButtons toggle so that constraints and AND/OR alternate. openingCounter
 * tracks unmatched "(" lines, and OK passes the text to the view's showFilteredNetworks only when
 * every "(" is closed. Two StatisticsWindows built from the view show taxa figures, and
 * adoptTaxaSet ticks the checkboxes for a given taxa set.
 */
package view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import view.statisticsInfo.StatisticsWindow;

public class ConstraintWindow extends JFrame implements ActionListener
{
	/**
	 * Scroll pane around the constraint text, 195 pixels high (height 400 minus 205).
	 */
	private JScrollPane sp;
    /**
     * Groups the network radio buttons so that at most one is selected; adding a network
     * constraint reads the selection through this group.
     */
    private ButtonGroup bg;
    
    private JRadioButton btc;
    private JRadioButton bat;
    private JRadioButton bl;
    private JRadioButton tc;
    private JRadioButton ts;
    
    private JTabbedPane tp;
    private JButton addNetConstraint;
    private JButton and, or, openBra, closeBra, undo, statistics;
    
    private JPanel textPanel;
    private JTextPane textArea;
    /**
     * These three header lines are never removed by undo, which only acts when more than three
     * lines exist.
     */
    private String initText = "SELECT\n"
			   				+ "all hybridization networks\n"
			   				+ "WHERE\n";
    
    private JButton addTaxaConstraint;
    
    /**
     * One checkbox per taxon, in sorted order; both adding a taxa constraint and adoptTaxaSet walk
     * this list.
     */
    private Vector<JCheckBox> tBox;
    /**
     * Holds four phrasings: indices 0 and 1 concern direct descendants, 2 and 3 results of an
     * event, and the index also picks the statistics window.
     */
    private JComboBox<String> taxaList;
    
    private View view;
    private int width = 600;
    private int height = 400;
    
    private JButton okay;
    private StatisticsWindow retStatistics, treeStatistics;
    
    /**
     * Number of "(" lines not yet matched by ")"; OK is refused while it is non-zero.
     */
    private int openingCounter = 0;
    
    public ConstraintWindow(View view, Vector<String> taxa)
    {	
        setResizable(false);
        this.view = view;
        // The clone is sorted, so the caller's vector keeps its own order.
        Vector<String> sortedTaxa = (Vector<String>) taxa.clone();
        Collections.sort(sortedTaxa);
        String[] resList = {"must be a direct descendant of an hybridization event.",
                			"must NOT be a direct descendant of an hybridization event.",
                			"must be a result of an hybridization event.",
                			"must NOT be a result of an hybridization event."};
        
        setTitle("Enter Constraints!");
        setAlwaysOnTop(true);
        setSize(new Dimension(width, height));
        setLocationRelativeTo(view);
        
        // Rows of the grid: 0 tabs, 1 operator buttons, 2 constraint text, 3 OK button, each
        // spanning two columns.
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
 
        gbc.insets = new Insets(5, 5, 5, 5);    
        gbc.fill = GridBagConstraints.HORIZONTAL;
                
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        tp = new JTabbedPane();
        tp.setPreferredSize(new Dimension(width, 185));
        tp.setSize(new Dimension(width, 185));
        gbl.setConstraints(tp, gbc);
        add(tp);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));    
        JPanel taxaPanel = new JPanel();
        taxaPanel.setBorder(BorderFactory.createTitledBorder("Taxa"));
        taxaPanel.setLayout(new BoxLayout(taxaPanel, BoxLayout.X_AXIS));
        tBox = new Vector<JCheckBox>();
        
        JPanel taxaColumn = new JPanel();
        taxaColumn.setLayout(new BoxLayout(taxaColumn, BoxLayout.Y_AXIS)); 
        // Taxa are laid out in columns of three checkboxes; for example seven taxa give columns of
        // 3, 3 and 1, the last one added by the check after the loop.
        int num = 0;
        for (String taxon : sortedTaxa) {
        	JCheckBox taxonBox = new JCheckBox(taxon);
        	tBox.add(taxonBox);
        	taxaColumn.add(taxonBox);
        	num++;
        	if (num == 3) {
            	taxaPanel.add(taxaColumn);
            	taxaColumn = new JPanel();
            	taxaColumn.setLayout(new BoxLayout(taxaColumn, BoxLayout.Y_AXIS)); 
            	num = 0; }
        }
        if (num > 0)
        	taxaPanel.add(taxaColumn);
        
        JScrollPane taxaScrollPane = new JScrollPane(taxaPanel);
        taxaScrollPane.setSize(width, 90);
        panel.add(taxaScrollPane);
        
        JPanel colPanel = new JPanel();
        colPanel.setLayout(new BoxLayout(colPanel, BoxLayout.X_AXIS));
        taxaList = new JComboBox<String>(resList);
        taxaList.setSelectedIndex(0);
        taxaList.setSize(width/2,30);
        taxaList.setPreferredSize(new Dimension(0*width, 30));
        colPanel.add(taxaList);

        statistics = new JButton("Show Statistics");
        statistics.addActionListener(this);
        statistics.setMinimumSize(new Dimension(width/4, 45)); 
        statistics.setMaximumSize(new Dimension(width/4, 45)); 
        colPanel.add(statistics);
        panel.add(colPanel);
        
        addTaxaConstraint = new JButton("Add Taxa Constraint");
        addTaxaConstraint.addActionListener(this);
        addTaxaConstraint.setMaximumSize(new Dimension(width/2, 30)); 
        addTaxaConstraint.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.add(addTaxaConstraint);
        tp.add(panel, "Taxa Constraints");

        JPanel network = new JPanel();
        network.setLayout(new BoxLayout(network, BoxLayout.Y_AXIS)); 
        
        JPanel lPanel = new JPanel(new java.awt.GridLayout(0, 1));
        bg = new ButtonGroup();
        
        btc = new JRadioButton("Network has best time consistent value.");
        btc.setActionCommand("Network has best time consistent value.");
        btc.setSelected(true);
        btc.addActionListener(this);
        bg.add(btc);
        lPanel.add(btc);
        
        bat = new JRadioButton("Network has best add-taxa value.");
        bat.setActionCommand("Network has best add-taxa value.");
        bat.setSelected(false);
        bat.addActionListener(this);
        bg.add(bat);
        lPanel.add(bat);
        
        bl = new JRadioButton("Network is best level-k network.");
        bl.setActionCommand("Network has best add-taxa value.");
        bl.setSelected(false);
        bl.addActionListener(this);
        bg.add(bl);
        lPanel.add(bl);
        
        tc = new JRadioButton("Network fulfills the tree-child property.");
        tc.setActionCommand("Network fulfills the tree-child property.");
        tc.setSelected(false);
        tc.addActionListener(this);
        bg.add(tc);
        lPanel.add(tc);

        ts = new JRadioButton("Network fulfills the tree-sibling property.");
        ts.setActionCommand("Network fulfills the tree-sibling property.");
        ts.setSelected(false);
        ts.addActionListener(this);
        bg.add(ts);
        lPanel.add(ts);
        
        network.add(lPanel);
        addNetConstraint = new JButton("Add Network Constraint");
        addNetConstraint.addActionListener(this);
        addNetConstraint.setMaximumSize(new Dimension(width/2, 30)); 
        addNetConstraint.setAlignmentX(Component.CENTER_ALIGNMENT);
        network.add(addNetConstraint);
        
        tp.add(network, "Network Constraints");
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));   
        and = new JButton("AND");
        and.addActionListener(this);
        and.setMaximumSize(new Dimension(width/5, 30)); 
        buttons.add(and);
        or = new JButton("OR");
        or.addActionListener(this);
        or.setMaximumSize(new Dimension(width/5, 30)); 
        buttons.add(or);
        openBra = new JButton("(");
        openBra.addActionListener(this);
        openBra.setMaximumSize(new Dimension(width/5, 30)); 
        
        buttons.add(openBra);
        closeBra = new JButton(")");
        closeBra.addActionListener(this);
        closeBra.setMaximumSize(new Dimension(width/5, 30)); 
        buttons.add(closeBra);
        undo = new JButton("UNDO");
        undo.addActionListener(this);
        undo.setMaximumSize(new Dimension(width/5, 30)); 
        buttons.add(undo);
        gbl.setConstraints(buttons, gbc);
        add(buttons);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        textPanel = new JPanel();
        textPanel.setBorder(BorderFactory.createTitledBorder("Added Constraints"));
        gbl.setConstraints(textPanel, gbc);
        add(textPanel);
        textArea = new JTextPane();
        textArea.setEditable(false);
        sp = new JScrollPane(textArea);
        sp.setPreferredSize(new Dimension(width, height-205));
        sp.setSize(new Dimension(width, height-205));
        textPanel.add(sp);
        textArea.setText(initText);
        
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        okay = new JButton("OK");
        okay.addActionListener(this);
        gbl.setConstraints(okay, gbc);
        add(okay);
        
        // The start state expects a constraint: constraint buttons and "(" are enabled, while AND,
        // OR and ")" are disabled.
        enableAndOrButtons(false);
        enableConstraintButtons(true);
        closeBra.setEnabled(false);
        
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing the window empties the whole text, header included, and deselects the
                // default network choice.
                textArea.setText("");
                btc.setSelected(false);
            }
        });
        
        setVisible(false);
        pack();
        // Statistics are computed once here from the view and reused each time a statistics window
        // is shown.
        retStatistics = new StatisticsWindow("Taxa being direct descandants of hybridization events", view.cmpRetStatistics(), this);
        retStatistics.setVisible(false);
        treeStatistics = new StatisticsWindow("All tree-structure sets", view.cmpTreeStatistics(), this);
        treeStatistics.setVisible(false);
        setLocationRelativeTo(view);
    }

    public void actionPerformed(ActionEvent e)
    {
    	if (e.getSource().equals(addTaxaConstraint)) {
        	String text = textArea.getText();
        	// Example: ticking A and B with the first phrase appends the line "['A', 'B', must be
        	// a direct descendant of an hybridization event.]".
        	String taxa = "";
        	for (JCheckBox jcb : tBox) {
        		if (jcb.isSelected()) {
        			taxa = taxa.concat("'"+jcb.getText()+"', ");
        		}
        		// Every checkbox is cleared after each press; with none ticked nothing is appended
        		// and the button states stay unchanged.
        		jcb.setSelected(false);
        	}
        	if (!taxa.isEmpty()) {
        		text = text.concat("["+taxa+taxaList.getSelectedItem()+"]"+"\n");
        		textArea.setText(text);
        		enableAndOrButtons(true);
        		enableConstraintButtons(false);
        	}
        }
    	else if (e.getSource().equals(addNetConstraint)) {
			String text = textArea.getText();
			// Appends the label of the selected radio button in brackets, and the group allows at
			// most one such label.
			for (Enumeration<AbstractButton> buttons = bg.getElements(); buttons.hasMoreElements();)
			{
				AbstractButton button = buttons.nextElement();
				if (button.isSelected())
					text = text.concat("["+button.getText()+"]\n");
			}
			textArea.setText(text);
			enableAndOrButtons(true);
			enableConstraintButtons(false);
		} 
    	else if (e.getSource().equals(and)) {
        	String text = textArea.getText();
            // After an operator a constraint must follow, so the buttons flip back to constraint
            // input.
            text = text.concat(and.getText()+"\n");
            textArea.setText(text);
            enableAndOrButtons(false);
            enableConstraintButtons(true);
        }
        else if (e.getSource().equals(or)) {
        	String text = textArea.getText();
            text = text.concat(or.getText()+"\n");
            textArea.setText(text);
            enableAndOrButtons(false);
            enableConstraintButtons(true);
        }
        else if (e.getSource().equals(openBra)) {
        	String text = textArea.getText();
            text = text.concat(openBra.getText()+"\n");
            textArea.setText(text);
            // "(" leaves the button states unchanged, so several can be nested before a
            // constraint, each one raising the counter.
            openingCounter++;
        }
        else if (e.getSource().equals(closeBra)) {
        	String text = textArea.getText();
            text = text.concat(closeBra.getText()+"\n");
            textArea.setText(text);
            openingCounter--;
            // Once every "(" is matched, ")" is disabled, while AND and OR stay enabled.
            if (openingCounter == 0) {
                closeBra.setEnabled(false);
            }
        }
        else if (e.getSource().equals(undo)) {
        	String text = textArea.getText();
        	// split drops the trailing empty string, so the header alone gives three elements and
        	// a length above three means an added line exists to remove.
        	String[] list = text.split("\n");
        	if (list.length > 3) {
        		String newText = "";
        		for (int i=0; i<list.length-1; i++) {
        			// Rebuilds the text from every line but the last, restoring the trailing
        			// newline on each.
        			newText = newText.concat(list[i]+"\n");
        		}
        		textArea.setText(newText);
        		String deleted = list[list.length-1];
        		// Removing a parenthesis reverses its effect on the counter, so the balance check
        		// on OK stays correct.
        		if (deleted.equals("(")) openingCounter--;
        		else if (deleted.equals(")")) openingCounter++;
        		String lastLine = list[list.length-2];
        		// A preceding operator or "(" line, or a length of 4 (only the header remains after
        		// the removal), means a constraint is expected next. Any other line means an operator
        		// is expected. Example: header, "[...]", "AND" has 5 lines; removing "AND" leaves
        		// "[...]" last, so AND/OR are enabled again.
        		if (lastLine.equals("AND") || lastLine.equals("OR") || lastLine.equals("(") || list.length == 4) {
        			enableAndOrButtons(false);
        			enableConstraintButtons(true);
        		}
        		else {
        			enableAndOrButtons(true);
        			enableConstraintButtons(false);
        		}
        	}
        }
        else if (e.getSource().equals(okay)) {
        	if (openingCounter == 0) {
        		String finalText = textArea.getText();
        		this.setVisible(false);
        		// The header lines are part of the text handed to the view.
        		view.showFilteredNetworks(finalText);
        	}
        	else JOptionPane.showMessageDialog(this, openingCounter+" unclosed left paranthesis!");
        }
        else if (e.getSource().equals(statistics)) {
        	// Indices 0 and 1 open the direct-descendant statistics, and 2 and 3 the
        	// tree-structure statistics.
        	if (taxaList.getSelectedIndex()<2) retStatistics.setVisible(true);
        	else treeStatistics.setVisible(true);
        }
    }
    
    
    /**
     * true means an operator is expected: AND/OR on, "(" off, and ")" on only while a "(" is open;
     * false turns AND/OR off, "(" on, and always disables ")".
     */
    private void enableAndOrButtons(boolean bool) {
    	and.setEnabled(bool);
        or.setEnabled(bool);
        openBra.setEnabled(!bool);
        if (bool && openingCounter > 0) closeBra.setEnabled(bool);
        else if (!bool) closeBra.setEnabled(bool);
    }
    
    private void enableConstraintButtons(boolean bool) {
    	addTaxaConstraint.setEnabled(bool);
    	addNetConstraint.setEnabled(bool);
    }
    
    /**
     * Taxon names may arrive wrapped in single quotes, which are stripped before comparing them to
     * checkbox labels; matching boxes are ticked, others keep their state, and both statistics
     * windows are then hidden.
     */
    public void adoptTaxaSet(Vector<String> set) {
    	for (String singleTaxon : set) {
    		singleTaxon = singleTaxon.replace("'", "");
    		for (JCheckBox c : tBox) {
        		if (singleTaxon.equals(c.getText()))
        			c.setSelected(true);
        	}
    	}
    	retStatistics.setVisible(false);
    	treeStatistics.setVisible(false);
    }
}
