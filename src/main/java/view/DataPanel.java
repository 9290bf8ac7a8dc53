/*
 * Lists loaded data in three DataSheet tables, for files, trees and networks, stacked north,
 * center and south. Graph operations go to the tree or network sheet according to
 * MyPhyloTree.isTree. Counting, showing and reporting take a DataType that picks one sheet or,
 * with ALL, all three. A component listener resizes every sheet to a third of the panel height,
 * and disableDataSelection limits row selection to one sheet.
 */
package view;

import controller.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.JPanel;

import model.util.graph.MyPhyloTree;

/**
 * This panel lists the loaded trees and networks.
 * 
 */
public class DataPanel extends JPanel implements ComponentListener
{
  /**
   * ALL makes the count, show and report methods act on all three sheets, and each other constant
   * selects exactly one sheet.
   */
  public enum DataType
  {
    ALL,
    FILE,
    TREE, 
    NETWORK
  }
  
  private DataSheet fastaSheet, treeSheet, networkSheet;
  
  public DataPanel(int width, int height)
  {
    super();

    setPreferredSize(new Dimension(width, height));
    setLayout(new java.awt.BorderLayout());

    // These heights apply only until the first resize, which gives every sheet a third of the
    // panel height.
    fastaSheet = new DataSheet(this, "Fasta Files", width, height/3, DataType.FILE);
    add(fastaSheet, java.awt.BorderLayout.NORTH);
    
    treeSheet = new DataSheet(this, "Trees", width, height/2, DataType.TREE);
    add(treeSheet, java.awt.BorderLayout.CENTER);
    
    networkSheet = new DataSheet(this, "Networks", width, height/2, DataType.NETWORK);
    add(networkSheet, java.awt.BorderLayout.SOUTH);
    
    addComponentListener(this);
    setVisible(true);
  }

  public void deleteGraph(MyPhyloTree graph)
  {
	// Trees and networks are told apart by isTree and removed from their sheet by name.
	if (graph.isTree()) treeSheet.deleteEntry(graph.getName());
	else networkSheet.deleteEntry(graph.getName());
  }
  
  public void selectGraph(Vector<MyPhyloTree> graphs)
  {
    // Null matches no sheet, so all selections are cleared first; afterwards the file sheet stays
    // unselected.
    disableDataSelection(null);
    Vector<String> treeNames = new Vector<String>();
    Vector<String> networkNames = new Vector<String>();
    for (MyPhyloTree tree : graphs) {
    	if (tree.isTree()) treeNames.add(tree.getName());
    	else networkNames.add(tree.getName());
    }
    treeSheet.selectEntry(treeNames);
    networkSheet.selectEntry(networkNames);
  }
  
  public void addTree(String name)
  {
	  treeSheet.addEntry(name);
  }
  
  public void addNetwork(String name)
  {
	  networkSheet.addEntry(name);
  }
  
  public void addFile(String name)
  {
	  fastaSheet.addEntry(name);
  }

  public void componentResized(ComponentEvent e)
  {
	// Example: a panel 600 pixels high gives each sheet 200 pixels.
	int height = this.getHeight()/3;
	fastaSheet.setNewSize(this.getWidth(), height);
	treeSheet.setNewSize(this.getWidth(), height);
    networkSheet.setNewSize(this.getWidth(), height);
    // updateUI refreshes the panel after the sheets get their new sizes.
    updateUI();
  }

  public void componentMoved(ComponentEvent e) {}

  public void componentShown(ComponentEvent e) {}

  public void componentHidden(ComponentEvent e) {}
  
  /**
   * All three sheets share the one controller.
   */
  public void setController(Controller pController)
  {
    fastaSheet.setController(pController);
    treeSheet.setController(pController);
    networkSheet.setController(pController);
  }
  
  /**
   * A sheet passes itself to keep its own selection while the other two are cleared; null clears
   * all three.
   */
  public void disableDataSelection(DataSheet dataSheet)
  {
    if (fastaSheet != dataSheet)
      fastaSheet.removeSelectionOfRows();
    
    if (treeSheet != dataSheet)
      treeSheet.removeSelectionOfRows();
    
    if (networkSheet != dataSheet)
      networkSheet.removeSelectionOfRows();
  }
  
  public int getNumberOfEntries(DataType dataType)
  {
	  // Example: ALL with 2 files, 3 trees and 1 network returns 6, while TREE returns 3.
	  int numberOfAllEntries = 0;
	  if (dataType == DataType.ALL || dataType == DataType.FILE)
	      numberOfAllEntries += fastaSheet.getNumberOfEntries();
	  if (dataType == DataType.ALL || dataType == DataType.TREE)
	      numberOfAllEntries += treeSheet.getNumberOfEntries();
	  if (dataType == DataType.ALL || dataType == DataType.NETWORK)
	      numberOfAllEntries += networkSheet.getNumberOfEntries();
	  return numberOfAllEntries;
  }
  
  public void showAll(DataType dataType, int num)
  {
	  if (dataType == DataType.ALL || dataType == DataType.FILE)
	      fastaSheet.showAllEntries(num);
	  if (dataType == DataType.ALL || dataType == DataType.TREE)
		  treeSheet.showAllEntries(num);
	  if (dataType == DataType.ALL || dataType == DataType.NETWORK)
	      networkSheet.showAllEntries(num);
  }
  
  /**
   * Only the network sheet receives command and taxaOrdering. The file and tree sheets always get
   * null for both.
   */
  public void reportAllEntries(DataType dataType, int num, String command, Vector<String> taxaOrdering)
  {
	  if (dataType == DataType.ALL || dataType == DataType.FILE)
		  fastaSheet.reportAllEntries(num, null, null);
	  if (dataType == DataType.ALL || dataType == DataType.TREE)
		  treeSheet.reportAllEntries(num, null, null);
	  if (dataType == DataType.ALL || dataType == DataType.NETWORK)
		  networkSheet.reportAllEntries(num, command, taxaOrdering);
  }
}
