/*
 * Builds a hidden, always-on-top window holding one scrollable statistics table, placed relative
 * to its owner. From a ConstraintWindow it uses the adoptable button table at twice the owner's
 * width; from a View it uses the read-only table at half the owner's width.
 */
package view.statisticsInfo;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import view.ConstraintWindow;
import view.View;

public class StatisticsWindow extends JFrame {
		
	public StatisticsWindow(String name, Vector<Object[]> taxaSetToOcc, ConstraintWindow cW) {
		int width = cW.getWidth()*2;
		
		this.setTitle(name);
		this.setAlwaysOnTop(true);
		// For an owner 400 by 600 this gives a minimum of 800 by 300.
		this.setMinimumSize(new Dimension(width, cW.getHeight()/2));
		this.setLocationRelativeTo(cW);
		
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		JTable table = new StatisticsButtonTable(taxaSetToOcc, cW, width);
		content.add(new JScrollPane(table));
		
		this.add(content);
		// The window starts hidden, so the caller must show it.
		this.setVisible(false);
		this.pack();
	}
	
	public StatisticsWindow(String name, Vector<Object[]> taxaSetToOcc, View view) {
		int width = view.getWidth()/2;
		
		this.setTitle(name);
		this.setAlwaysOnTop(true);
		this.setMinimumSize(new Dimension(width, view.getHeight()/2));
		this.setLocationRelativeTo(view);
		
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		JTable table = new StatisticsTable(taxaSetToOcc, width);
		content.add(new JScrollPane(table));
		
		this.add(content);
		this.setVisible(false);
		this.pack();
	}
	

}
