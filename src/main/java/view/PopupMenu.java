/*
 * Builds a right-click menu of seven graph commands in three separated groups and forwards each
 * choice to the attached View, the ShowView, or both. The object must be registered as a mouse
 * listener on a component, and the menu opens at the point where the popup trigger happened.
 * graphSelected and nothingSelected switch all seven items on or off together, and when a View is
 * given the items start disabled.
 */
package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import view.showPanel.ShowView;

public class PopupMenu extends MouseAdapter implements ActionListener {
	
	/**
	 * Either of these may be null; each action goes to whichever one is set.
	 */
	private View view;
	private ShowView showView;
	
	private JPopupMenu menu;
	private JMenuItem restoreLayout;
	private JMenuItem recomputeLayout;
	private JMenuItem hybridLayout;
	private JMenuItem showNodeLabels;
	private JMenuItem hideNodeLabels;
	private JMenuItem showGraphProps;
	private JMenuItem hideGraphProps;
	
	public PopupMenu(View view, ShowView showView) {
		this.view = view;
		this.showView = showView;
		
		menu = new JPopupMenu("Popup");
		
		/*
		 * FUNCTIONS TO MANIPULATE/ADJUST OVERALL GRAPH APPEARANCE
		 */
		// RESTORE ORIGINAL LAYOUT (RESET GRAPH)
		this.restoreLayout = new JMenuItem("Restore Layout");
		this.restoreLayout.addActionListener(this);
		// Shift+R, given as the extended key code of the character rather than a VK constant.
		this.restoreLayout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar('R'), InputEvent.SHIFT_DOWN_MASK));
		menu.add(this.restoreLayout);
		
		// RECOMPUTE NETWORK LAYOUT
		this.recomputeLayout = new JMenuItem("Recompute Layout");
		this.recomputeLayout.addActionListener(this);
		this.recomputeLayout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		menu.add(this.recomputeLayout);
		
		
		// SHOW HYBRID INFORMATION
		this.hybridLayout = new JMenuItem("Hybrid Layout");
		this.hybridLayout.addActionListener(this);
		this.hybridLayout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
		menu.add(this.hybridLayout);

		
		menu.addSeparator();
		
		/*
		 * FUNCTIONS FOR LABELS
		 */
		// SHOW NODE LABELS
		this.showNodeLabels = new JMenuItem("Show Node Labels");
		this.showNodeLabels.addActionListener(this);
		menu.add(this.showNodeLabels);

		// HIDE NODE LABELS
		this.hideNodeLabels = new JMenuItem("Hide Node Labels");
		this.hideNodeLabels.addActionListener(this);
		menu.add(this.hideNodeLabels);
		
		menu.addSeparator();
		
		/*
		 * FUNCTIONS FOR GRAPH INFORMATION
		 */
		// SHOW NETWORK PROPERTIES IN TABLE
		this.showGraphProps = new JMenuItem("Show Graph Properties");
		this.showGraphProps.addActionListener(this);
		this.showGraphProps.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		menu.add(this.showGraphProps);
	
		// HIDE NETWORK PROPERTIES IN TABLE
		this.hideGraphProps = new JMenuItem("Hide Graph Properties");
		this.hideGraphProps.addActionListener(this);
		menu.add(this.hideGraphProps);
		
		// Without a View the items stay at the JMenuItem default, which is enabled.
		if(this.view!= null) {
			this.nothingSelected();
		}
		
	}
	
	@Override
	public void mousePressed(MouseEvent ev) {
		// The menu opens when the press or, on other platforms, the release is the popup trigger.
		if (ev.isPopupTrigger())
			menu.show(ev.getComponent(),  ev.getX(),  ev.getY());
	}
	
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if (ev.isPopupTrigger())
			menu.show(ev.getComponent(),  ev.getX(),  ev.getY());
	}
	
	@Override
	public void mouseClicked(MouseEvent ev) {

	}
	
	/**
	 * Finds the chosen item by comparing the event source with each stored item by reference, so a
	 * source that matches none does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if(this.view != null) {
			if(e.getSource() == hybridLayout) {
				view.showHybridInfo();
			}
			else  if(e.getSource() == restoreLayout) {
				view.restoreLayout();
			}
			else if(e.getSource() == recomputeLayout) {
				view.recomputeLayout();
			}
			else if(e.getSource() == showNodeLabels) {
				view.showNodeLabels(true);
			}
			else if(e.getSource() == hideNodeLabels) {
				view.showNodeLabels(false);
			}
			else if(e.getSource() == showGraphProps) {
				view.cmpNetworkProps();
			}
			else if(e.getSource() == hideGraphProps) {
				view.hideNetworkProps();
			}
		}
			
		// This block runs independently of the one above, so when both targets are set, one click
		// acts on both.
		if(this.showView != null) {
			if(e.getSource() == hybridLayout) {
				this.showView.showHybridInfo();
			}
			else  if(e.getSource() == restoreLayout) {
				this.showView.restoreLayout();
			}
			else if(e.getSource() == recomputeLayout) {
				this.showView.recomputeLayout();
			}
			else if(e.getSource() == showNodeLabels) {
				this.showView.showNodeLabels(true);
			}
			else if(e.getSource() == hideNodeLabels) {
				this.showView.showNodeLabels(false);
			}
			else if(e.getSource() == showGraphProps) {
				this.showView.cmpNetworkProps();
			}
			else if(e.getSource() == hideGraphProps) {
				this.showView.hideNetworkProps();
			}
		}

	}
	
	/**
	 * Turns every item on; nothingSelected turns the same seven off.
	 */
	public void graphSelected() {
		this.recomputeLayout.setEnabled(true);
		this.showGraphProps.setEnabled(true);
		this.hideGraphProps.setEnabled(true);

		this.hybridLayout.setEnabled(true);
		this.showNodeLabels.setEnabled(true);
		this.hideNodeLabels.setEnabled(true);
		
		this.restoreLayout.setEnabled(true);
		
	}
	
	public void nothingSelected() {
		this.recomputeLayout.setEnabled(false);
		this.showGraphProps.setEnabled(false);
		this.hideGraphProps.setEnabled(false);
		
		this.showNodeLabels.setEnabled(false);
		this.hideNodeLabels.setEnabled(false);
		this.hybridLayout.setEnabled(false);
		this.restoreLayout.setEnabled(false);
	}
}
