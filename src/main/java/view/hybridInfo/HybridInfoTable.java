/*
 * Shows one row per input tree of a HybridInfo: the tree's name, its info text, a color swatch
 * button and a "Show" check box. The table is disabled, so HybridInfoTableMouseListener handles
 * all clicks. It reads the button or box out of the model and calls setColoring or
 * changeTreeAppearance here. Both pass the row index on to HybridInfoWindow, which uses it as a
 * position in hInfo.getInputTrees(). This works because addInfo inserts the rows in that list's
 * order.
 */
package view.hybridInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import model.HybridInfo;
import model.util.graph.MyPhyloTree;

public class HybridInfoTable extends JTable {
	
	/**
	 * Maps each row index to that row's color button, so setColoring can read the color chosen for
	 * a row; keys restart at 0 on every addInfo call.
	 */
	private Hashtable<Integer,JButton> rowToButton;
	/**
	 * The column order is fixed; getColumnClass relies on index 2 being the color button and index
	 * 3 the check box.
	 */
	private final Object[] columnNames;
	private Object[][] data;
	private DefaultTableModel tableModel;
	private HybridInfoWindow hybridInfoWindow;
	private int width;
	
	public HybridInfoTable(int width, HybridInfoWindow hybridInfoWindow) {
		super();
		
		this.rowToButton = new Hashtable<Integer,JButton>();
		/*ADD COLUMNS*/    
		this.columnNames = new Object[]{"Tree ID", "Info", "Color", ""}; 
		this.data = null;
		this.width = width;
		this.hybridInfoWindow = hybridInfoWindow;
		
		// A null data array gives a model with the four columns and no rows; addInfo fills it.
		this.tableModel = new DefaultTableModel(data, columnNames);

	    DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
	    centerRenderer.setHorizontalAlignment(JLabel.CENTER);
	    setDefaultRenderer(String.class, centerRenderer);
	    
	    /*BUTTONS*/
	    DefaultTableCellRenderer buttonRenderer = new DefaultTableCellRenderer() {
    		private static final long serialVersionUID = 1L;
    		
    		// The cell value is the component itself, so it is returned as is and painted with its
    		// own background instead of as text.
    		public JButton getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    			return (JButton) value;
    		}
    	};
    	
	    setDefaultRenderer(JButton.class, buttonRenderer);
	    
	 /*CHECKBOXES*/
	    DefaultTableCellRenderer checkBoxRenderer = new DefaultTableCellRenderer() {
    		private static final long serialVersionUID = 1L;
    		
    		public JCheckBox getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    			return (JCheckBox) value;
    		}
    	};
    	
	    setDefaultRenderer(JCheckBox.class, checkBoxRenderer);
		
		setModel(tableModel);
		
		// Splits the given width 30/40/20/10 percent; width 400 gives 120, 160, 80 and 40 pixels.
		getColumnModel().getColumn(0).setPreferredWidth((int)(width*0.3));
		getColumnModel().getColumn(1).setPreferredWidth((int)(width*0.4));
		getColumnModel().getColumn(2).setPreferredWidth((int)(width*0.2));
		getColumnModel().getColumn(3).setPreferredWidth((int)(width*0.1));
		
		setRowHeight(30);
		setPreferredSize(new Dimension(width, 300));
		
		// While disabled, the table's UI ignores mouse input, so no selection or editing starts;
		// the listener added below acts on the cells instead.
		setEnabled(false);
		
		addMouseListener(new HybridInfoTableMouseListener(this));
	}
	
	/**
	 * The column class selects the renderer: column 2 uses the button renderer, column 3 the check
	 * box renderer, and the rest the centered string renderer.
	 */
	public Class<?> getColumnClass(int columnIndex){
		if (columnIndex == 2) {
			return JButton.class;
		}
		else if (columnIndex == 3) {
			return JCheckBox.class;
		}
		return String.class;
    }
	
	/**
	 * Walks the input trees in list order, inserting each at the next row index. A null info
	 * becomes "No details.", the swatch takes hInfo.getEdgeColor(t), and the box starts selected
	 * to match the window's all-visible start state.
	 */
	public void addInfo(HybridInfo hInfo) {
		int row = 0;
		for (MyPhyloTree t: hInfo.getInputTrees()) {
			String treeID = t.getName();
			String info = t.getInfo()!=null?t.getInfo():"No details.";
			
			JButton colorButton = new JButton();
			colorButton.setBackground(hInfo.getEdgeColor(t));
			colorButton.setOpaque(true);
			colorButton.setBorderPainted(false);
			rowToButton.put(row, colorButton);
			
			JCheckBox showTree = new JCheckBox("Show");			
			showTree.setSelected(true);
			
			Object[] dataRow = {treeID, info, colorButton, showTree};
			
			tableModel.insertRow(row, dataRow);
			tableModel.fireTableRowsInserted(0, row);
			
			TableColumn column = null;
		    // The body runs once and resets the widths to 20/40/20/20 percent after each insert;
		    // width 400 gives 80, 160, 80 and 80.
		    for (int i = 0; i < 1; i++) {
		        column = getColumnModel().getColumn(0);
		        column.setPreferredWidth((int)(width*0.2));
		        column = getColumnModel().getColumn(1);
		        column.setPreferredWidth((int)(width*0.4));
		        column = getColumnModel().getColumn(2);
		        column.setPreferredWidth((int)(width*0.2));
		        column = getColumnModel().getColumn(3);
		        column.setPreferredWidth((int)(width*0.2));
		    }
			
			row++;
		}
	}

	public HybridInfoWindow getHybridInfoWindow() {
		return hybridInfoWindow;
	}

	/**
	 * Call to change the tree coloring in the selected viewer.
	 * @param row selected row
	 */
	public void setColoring(int row) {
		// The listener has already set the new background on this row's button; that color goes to
		// the window, which stores it in hInfo and recolors. A row with no button makes get return
		// null and throws a NullPointerException.
		Color c = rowToButton.get(row).getBackground();
		hybridInfoWindow.changeColoring(row, c);
	}

	/**
	 * The window maps the row to the input tree at the same index.
	 */
	public void changeTreeAppearance(int row, boolean selected) {
		hybridInfoWindow.changeTreeAppearance(row,selected);
		
	}	
}
