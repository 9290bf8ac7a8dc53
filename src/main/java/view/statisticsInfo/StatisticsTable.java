/*
 * Lists taxa-set statistics read-only: the constructor turns each entry {taxa, occurrences, total}
 * into a formatted row through addTaxaSet, which appends it after the previous row and numbers it
 * with a group ID counting from 1. All cells use the centered renderer, since every column reports
 * String.
 */
package view.statisticsInfo;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Key information of taxa, which currently includes
 * {GroupID, Taxa, Occurrences}. 
 * 
 *
 */
public class StatisticsTable extends JTable {
		
	/**
	 * List various types of Key information.
	 */
	private Object[] columnNames = {"Group ID","Taxa Set", "Occ"};
	private Object[][] data;
	private DefaultTableModel tModel;
	private int width;
	private int id = 1;
	private int row = 0;
	
	public StatisticsTable(Vector<Object[]> statistics, int width) {
		
		// data is never assigned, so the model starts with only the three column names and no
		// rows.
		this.tModel = new DefaultTableModel(data, columnNames);
		this.width = width;
		
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {
			  @Override
			  public void setValue(Object value) {
			   if (value instanceof Icon) {
			    setIcon((Icon) value);
			    setText("");
			   } else {
			    setIcon(null);
			    super.setValue(value);
			   }
			  }
		};
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		this.setDefaultRenderer(String.class, centerRenderer);

		this.setModel(this.tModel);	
		
		// Set dimension
		this.getColumnModel().getColumn(0).setPreferredWidth(width/4);
		// With width 400, the columns get 100, 200 and 100 pixels of preferred width.
		this.getColumnModel().getColumn(1).setPreferredWidth(width/2);
		this.getColumnModel().getColumn(2).setPreferredWidth(width/4);
		
		
		this.setRowHeight(30);
		this.setEnabled(false);
		
		for(Object[] stat : statistics) {
			int occ = (Integer)stat[1];
			int total = (Integer)stat[2];
			// Casting occ to double avoids integer division; occ 1 of total 3 gives 33.3, shown as
			// "1/3 (33%)".
			int perc = (int)Math.round((double)occ/total*100);
			String occString = occ+"/"+stat[2]+" ("+perc+"%)";
			this.addTaxaSet((Vector<String>)stat[0], occString);
		}

		
		((JLabel)this.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

	}

	// All columns are rendered as strings
	public Class getColumnClass(int columnIndex) {
		
		return String.class;
		
	}
	
	public void addTaxaSet(Vector<String> taxaSet, String occString) {
				
		// Each taxon is wrapped in single quotes with a trailing space, so {X, Y} gives "'X' 'Y'
		// ".
		String groupID = id+"";	
		String taxaString = "";
		for(String taxon : taxaSet) {
			taxaString = taxaString.concat("'"+taxon+"' ");
		}
		Object[] dataRow = {groupID, taxaString, occString};	
		
		// Inserting at row, which starts at 0 and grows by one per call, appends rows in the order
		// given.
		this.tModel.insertRow(row, dataRow);
		this.tModel.fireTableRowsInserted(0, row);
		
		this.getColumnModel().getColumn(0).setPreferredWidth(width/4);
		this.getColumnModel().getColumn(1).setPreferredWidth(width/2);
		this.getColumnModel().getColumn(2).setPreferredWidth(width/4);
		
		
		id++;
		row++;
	}
	
}
