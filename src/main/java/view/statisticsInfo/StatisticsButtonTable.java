/*
 * Shows one row per taxa-set statistic, each with an Adopt button, and hands an adopted set on to
 * the constraint window. The constructor formats each statistics entry {taxa, occurrences, total}
 * as a count with a rounded percentage and passes it to addTaxaSet, which appends the row and
 * records the row each button sits in. Mouse clicks go to a listener built with this table and cW,
 * and adoptTaxaSet looks a set up by its position in the statistics vector.
 */
package view.statisticsInfo;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import view.ConstraintWindow;

/**
 * Key information of taxa, which currently includes
 * {GroupID, Taxa, Occurrences}. 
 * 
 *
 */
public class StatisticsButtonTable extends JTable {
		
	/**
	 * List various types of Key information.
	 */
	private Object[] columnNames = {"Group ID","Taxa Set", "Occ", ""};
	private Object[][] data;
	private DefaultTableModel tModel;
	private int width;
	private int id = 1;
	/**
	 * Next insertion index; rows are appended in order, so a row's index matches its entry's
	 * position in statistics.
	 */
	private int row = 0;
	
	/**
	 * Each Adopt button mapped to the row it was placed in.
	 */
	private HashMap<JButton, Integer> buttonToRow;
	private Vector<Object[]> statistics;
	private ConstraintWindow cW;
		
	public StatisticsButtonTable(Vector<Object[]> statistics, ConstraintWindow cW, int width) {				
		this.tModel = new DefaultTableModel(data, columnNames);
		this.width = width;
		this.statistics = statistics;
		this.cW = cW;
		
		this.buttonToRow = new HashMap<JButton, Integer>();
		
		// Add in button
		DefaultTableCellRenderer buttonRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			// Returns the JButton stored in the cell itself, so the cell paints as that button;
			// getColumnClass routes only column 3 to this renderer.
			public JButton getTableCellRendererComponent
			(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				return (JButton) value;	
				
			}
		};
		this.setDefaultRenderer(JButton.class, buttonRenderer);
		this.addMouseListener(new JTableButtonMouseListener(this, cW));
		
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {
			  private static final long serialVersionUID = 1L;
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

		((JLabel)this.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		
		// Add in model
		this.setModel(this.tModel);	
		
		// Set dimension
		this.getColumnModel().getColumn(0).setPreferredWidth(width/6);
		this.getColumnModel().getColumn(1).setPreferredWidth(width/2);
		this.getColumnModel().getColumn(2).setPreferredWidth(width/6);
		this.getColumnModel().getColumn(3).setPreferredWidth(width/6);
		
		
		this.setRowHeight(30);
		this.setEnabled(false);
		
		for(Object[] stat : statistics) {
			int occ = (Integer)stat[1];
			int total = (Integer)stat[2];
			// For occ 3 and total 4: 3.0/4*100 = 75.0, rounded to 75, giving "3/4 (75%)".
			int perc = (int)Math.round((double)occ/total*100);
			String occString = occ+"/"+stat[2]+" ("+perc+"%)";
			this.addTaxaSet((Vector<String>)stat[0], occString);
		}
		
	}		
	
	/**
	 * Column 3 reports JButton so the button renderer draws it; every other column uses the
	 * centered String renderer.
	 */
	public Class getColumnClass(int columnIndex) {
		if(columnIndex == 3)
			return JButton.class;
		else
			return String.class;
	}
	
	/**
	 * Each taxon is quoted and followed by a space, so {A, B} becomes "'A' 'B' " and an empty set
	 * gives an empty string; group IDs count up from 1.
	 */
	public void addTaxaSet(Vector<String> taxaSet, String occString) {
		String groupID = id+"";
		String taxaString = "";
		for(String taxon : taxaSet) {
			taxaString = taxaString.concat("'"+taxon+"' ");
		}
		JButton adpotButton = new JButton("Adopt");
		Object[] dataRow = {groupID, taxaString, occString, adpotButton};	
		
		this.tModel.insertRow(row, dataRow);
		this.tModel.fireTableRowsInserted(0, row);
		this.buttonToRow.put(adpotButton, row);
		
		this.getColumnModel().getColumn(0).setPreferredWidth(width/6);
		this.getColumnModel().getColumn(1).setPreferredWidth(width/2);
		this.getColumnModel().getColumn(2).setPreferredWidth(width/6);
		this.getColumnModel().getColumn(3).setPreferredWidth(width/6);
		
		id++;
		row++;
	}
	
	/**
	 * index is a position in the statistics vector, which equals the row index for rows added by
	 * the constructor.
	 */
	public void adoptTaxaSet(int index) {
		@SuppressWarnings("unchecked")
		Vector<String> taxaSet = (Vector<String>)this.statistics.get(index)[0];
		this.cW.adoptTaxaSet(taxaSet);		
	}
	
}
