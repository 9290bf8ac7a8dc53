/*
 * Turns raw mouse events on the disabled info table into actions on its cell components. Every
 * MouseListener callback goes to forwardEventToButton, which finds the cell under the pointer. A
 * click on a color button opens a color chooser and passes a chosen color through setColoring. A
 * click on a check box toggles it and calls changeTreeAppearance.
 */
package view.hybridInfo;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class HybridInfoTableMouseListener implements MouseListener {
	
	private HybridInfoTable infoTable;
	
	public HybridInfoTableMouseListener(HybridInfoTable infoTable) {
		this.infoTable = infoTable;
	}
	
	private void forwardEventToButton(MouseEvent e) {
		TableColumnModel columnModel = infoTable.getColumnModel();
        int column = columnModel.getColumnIndexAtX(e.getX());
        // The row comes from dividing y by the fixed row height of 30; y = 75 gives row 2. This
        // needs every row to have the same height.
        int row    = e.getY() / infoTable.getRowHeight();
        Object value;
        JButton button;
        JCheckBox jbox;
        MouseEvent buttonEvent;
        Color newColor;
		
        // Events below the last row or outside the columns are dropped.
        if (row >= infoTable.getRowCount() || row < 0 || column >= infoTable.getColumnCount() || column < 0)
            return;
		
        value = infoTable.getValueAt(row, column);
        if (value instanceof JButton) {
        	button = (JButton)value;
        	// Converts the event into the button's own coordinates before passing it to the button
        	// below.
        	buttonEvent = SwingUtilities.convertMouseEvent(infoTable, e, button);
        	
        	// Only the clicked event opens the chooser; pressed and released events of the same
        	// click are passed on to the button alone.
        	if (buttonEvent.getID() == MouseEvent.MOUSE_CLICKED) {
        		newColor = JColorChooser.showDialog(infoTable.getHybridInfoWindow(), "Edge Color", button.getBackground());
        		// The chooser returns null when cancelled, so the old color stays.
        		if (newColor != null) {
        			button.setBackground(newColor);
        			infoTable.setColoring(row);
        		}
        	}
        
        	button.dispatchEvent(buttonEvent);
        }
        else if (value instanceof JCheckBox) {
        	jbox = (JCheckBox)value;
        	buttonEvent = SwingUtilities.convertMouseEvent(infoTable, e, jbox);
        	
        	if (buttonEvent.getID() == MouseEvent.MOUSE_CLICKED) {
        		// The box is only painted by the renderer, so its state is flipped here by hand,
        		// and only on the click event.
        		jbox.setSelected(!jbox.isSelected());
        		infoTable.changeTreeAppearance(row, jbox.isSelected());
        	}
        }
        else {
        	return;
        }
        infoTable.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		forwardEventToButton(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		forwardEventToButton(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		forwardEventToButton(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		forwardEventToButton(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		forwardEventToButton(e);
	}
}
