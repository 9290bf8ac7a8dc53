/*
 * Draws a phylogenetic tree or network on a white panel: leaves on the bottom row, the root at top
 * centre, and each inner node centred over the leaf slots of its subtree. setPhyloTree must run
 * first, because it computes each node's level, the largest level and the leaf count below each
 * node, and paintComponent reads all three. Each repaint rebuilds the coordinate and border tables
 * and walks the graph one parent group at a time, with drawNewLayer and drawLayer calling each
 * other until no group has children. Edges into single-parent nodes are right-angle lines, and
 * edges into multi-parent nodes are green curves.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class PhyloViewer extends JPanel implements ComponentListener  {
	private static final long serialVersionUID = 1L;
	
	private MyPhyloTree phyloTree;
	/**
	 * Largest level reached at a root in setMaxHeightRec, counting leaves as level 1; it fixes the
	 * vertical spacing.
	 */
	private int maxHeight;
	/**
	 * Horizontal gap between neighbouring leaf slots, recomputed on every paint.
	 */
	private double nodeDist;
	private double layerDist;
	/**
	 * Leaf count below each node, from setNodeToChildren; leaves store 0.
	 */
	private Hashtable<MyNode, Integer> nodeToChildren;
	/**
	 * Where each node was first drawn; drawNode never moves a node already in this table.
	 */
	private Hashtable<MyNode, Point> nodeToCoord;
	/**
	 * X where the slots for a node's children start; a node under several parents keeps the
	 * smallest value offered.
	 */
	private Hashtable<MyNode, Integer> nodeToLeftBorder;
	private IdentityHashMap<Vector<MyNode>, MyNode> lastLayerToParent;
	/**
	 * For each non-root node, the longest path in edges up from a leaf, plus one.
	 */
	private Hashtable<MyNode, Integer> nodeToLevel;
	final int PAD = 100;
	final int nodeSize = 10;
	/**
	 * Drawable height and width: the panel size minus PAD, set in the constructor and again on
	 * resize.
	 */
	private int height;
	private int width;
	
	public PhyloViewer(int height, int width) {
		this.maxHeight = 0;
		this.height = height - PAD;
		this.width = width - PAD;
		
		setBackground(Color.white);
		addComponentListener(this);
	}
	
	

	/**
	 * Orders child groups left to right by their parent's x, so children follow the order of their
	 * parents. Each parent is already in nodeToCoord because it was drawn one level earlier.
	 */
	class LayerComparator implements Comparator<Vector<MyNode>> {
		private IdentityHashMap<Vector<MyNode>, MyNode> layerToParent;
		private Hashtable<MyNode, Point> nodeToCoord;
		
		public LayerComparator(IdentityHashMap<Vector<MyNode>, MyNode> layerToParent,
				Hashtable<MyNode, Point> nodeToCoord) {
			
			this.layerToParent = layerToParent;
			this.nodeToCoord = nodeToCoord;
		}
		
		@Override
		public int compare(Vector<MyNode> l1, Vector<MyNode> l2) {
			int x1 = (int) nodeToCoord.get(layerToParent.get(l1)).getX();
			int x2 = (int) nodeToCoord.get(layerToParent.get(l2)).getX();
			
			if(x1 < x2) {
				return -1;
			}
			else if(x1 > x2) {
				return 1;
			}
			
			// Ties keep their current order, since Collections.sort is stable.
			return 0;
		}
		
	}
	
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		if (phyloTree != null) {
			// Fresh tables on every paint let the layout follow the current size; drawNode draws
			// only nodes that are absent from this table.
			nodeToCoord = new Hashtable<MyNode,Point>();
			nodeToLeftBorder = new Hashtable<MyNode,Integer>();
			lastLayerToParent = new IdentityHashMap<Vector<MyNode>,MyNode>();
			
			// The division is done on ints before widening: width 700 with 8 leaves gives 700/7 =
			// 100 px per slot. max(1, …) stops one or two leaves, or levels, from dividing by
			// zero.
			this.nodeDist = width/Math.max(1, phyloTree.getLeaves().size()-1);
			this.layerDist = height/Math.max(1, this.maxHeight-1);
			
			// draw root
			MyNode root = phyloTree.getRoot();
			// The root sits at the horizontal centre of the panel, PAD*0.2 below the top edge.
			this.drawNode(root, new Point (Math.round((width+PAD)/2),
					(int) Math.round(PAD*0.2)), g2);
			
			// The root forms a one-node group keyed to itself, so the first recursion step gathers
			// the root's children.
			Vector<MyNode> firstLayer = new Vector<MyNode>();
			firstLayer.add(root);
			IdentityHashMap<Vector<MyNode>, MyNode> layerToParent = new IdentityHashMap<Vector<MyNode>,MyNode>();
			layerToParent.put(firstLayer, root);
			this.nodeToLeftBorder.put(root, PAD/2);
			
			// start recursion
			this.drawNewLayer(layerToParent, nodeToCoord.get(root).getY(), g2);

			this.drawLayer(lastLayerToParent, height+nodeToCoord.get(root).getY(), g2);
		}		
	}
	
	/**
	 * Draws v as a filled dot with its label only the first time v is seen, then returns the
	 * stored point; a node reached again through another parent keeps its first position.
	 */
	private Point drawNode(MyNode v, Point p, Graphics2D g2) {
		if(!nodeToCoord.containsKey(v)) {
			int x = (int) p.getX();
			int y = (int) p.getY();
			g2.drawOval(x-nodeSize/2, y-nodeSize/2, nodeSize, nodeSize);
			g2.fillOval(x-nodeSize/2, y-nodeSize/2, nodeSize, nodeSize);
			this.nodeToCoord.put(v, new Point(x, y));
			drawNodeLabel(v, new Point(x, y), g2);
		}
		return this.nodeToCoord.get(v);
	}
	
	private void drawNodeLabel(MyNode v, Point p, Graphics2D g2) {
		if(v.getLabel() != null) {
			// calculate how much space we need to print the label.
			FontMetrics metrics = g2.getFontMetrics(g2.getFont());
			int hgt = metrics.getHeight();
			int adv = metrics.stringWidth(v.getLabel());

			Dimension dim = new Dimension(adv+2, hgt+2);
			// Puts the baseline one line height plus 2 px below the dot's centre, with x at the
			// centre minus half the text width plus 1.
			int x = (int) (p.getX()+2-(dim.getWidth()/2));
			int y = (int) (p.getY()+dim.getHeight());
			g2.drawString(v.getLabel(), x, y);
		}
	}
	
	/**
	 * Both nodes must already be in nodeToCoord. The label comes from the matching out-edge's
	 * info, and if several edges match, the last one wins.
	 */
	private void drawEdge(MyNode parent, MyNode child, Graphics2D g2) {
		// retrieve edge with source=parent and target=child
		Object info = null;
		Iterator<MyEdge> it = parent.getOutEdges();
		while(it.hasNext()) {
			MyEdge e = it.next();
			if(e.getTarget().equals(child)) {
				info = e.getInfo();
			}
		}
		Point p1 = nodeToCoord.get(child);
		Point p2 = nodeToCoord.get(parent);
		// A single-parent child gets an elbow: a line up from the child to the parent's height,
		// then across to the parent, with the label at the middle of the vertical part.
		if(child.getInDegree() == 1) {
			int [] xPoints = {(int) p1.getX(), (int) p1.getX(), (int) p2.getX()};
			int [] yPoints = {(int) p1.getY(), (int) p2.getY(), (int) p2.getY()};
			g2.drawPolyline(xPoints, yPoints, 3);
			if(info != null) {
				drawTreeEdgeLabel(g2, (int) p1.getX(), (int) (p2.getY()+((p1.getY()-p2.getY())/2)), info.toString());
			}
		}
		else {
			QuadCurve2D curve = new QuadCurve2D.Float();
			// The control point sits 90% of the way up and 1% of the horizontal gap toward the
			// parent. Example: child (300,400) and parent (100,200) give ctrly = 220, divx = 2 and
			// ctrlx = 298.
			int ctrly = (int) Math.round(p1.getY()-((p1.getY()-p2.getY())*0.9));
			int divx = (int) (Math.abs(p1.getX()-p2.getX()) * 0.01);
			int ctrlx = p1.getX() < p2.getX() ? (int)p1.getX()+divx : (int)p1.getX()-divx;
			curve.setCurve((int)p1.getX(), (int)p1.getY()-(nodeSize/2), ctrlx, ctrly, 
					(int) p2.getX()-(nodeSize/2), (int) p2.getY());
			g2.setColor(Color.decode("#009900"));
			g2.draw(curve);
			if(info != null) {
				drawHybridEdgeLabel(g2, curve, info.toString());
			}
			// Resets the colour so later dots and tree edges are not drawn green.
			g2.setColor(Color.black);
		}
	}
	
	private void drawTreeEdgeLabel(Graphics2D g, int x, int y, String label) {
		FontRenderContext frc = g.getFontRenderContext();
		TextLayout tl = new TextLayout(label, g.getFont(), frc);
		Rectangle2D r = tl.getBounds();
        tl.draw(g, (int) (x-r.getWidth()/2), (int) (y+r.getHeight()/2));
	}
	
	private void drawHybridEdgeLabel(Graphics g2, QuadCurve2D curve, String label) { 
		
		double x1 = curve.getX1();
		double y1 = curve.getY1();
        double x2 = curve.getX2();
        double y2 = curve.getY2();
        double xc = curve.getCtrlX();
        double yc = curve.getCtrlY();
		
        double phi = Math.atan2(y2-y1, x2-x1);
        // Equals minus the chord length times the control point's offset across the chord in the
        // rotated frame, so sign points to the side the curve bulges toward.
        double dist = (x2*y1-x1*y2) + (y2-y1)*xc + (x1-x2)*yc;
        int sign = dist >= 0 ? -1 : +1;
        
        // The translate and rotate act on a copy that is then disposed, so later drawing is
        // unaffected.
        Graphics2D g2t = (Graphics2D) g2.create();
        // Point of the quadratic curve at t = 0.5: a quarter of each end point plus half the
        // control point.
        g2t.translate(0.25*x1+0.25*x2+0.5*xc, 0.25*y1+0.25*y2+0.5*yc);
        g2t.rotate(phi);
        
        FontRenderContext frc = g2t.getFontRenderContext();
        TextLayout tl = new TextLayout(label, g2.getFont(), frc);
        Rectangle2D r = tl.getBounds();
        // Centres the text there, then moves it 10 px further toward the bulge so it does not sit
        // on the curve.
        tl.draw(g2t, - (float) r.getCenterX(), +10*sign - (float) r.getCenterY());
        
        g2t.dispose();
	}
	
	/**
	 * Builds a new child group for each node in the groups that has children and hands them to
	 * drawLayer; the recursion stops when none of the nodes has children. A node with several
	 * parents is gathered once per parent.
	 */
	private void drawNewLayer(IdentityHashMap<Vector<MyNode>, MyNode> layerToParent, double yCoord, Graphics2D g2) {
		
		IdentityHashMap<Vector<MyNode>, MyNode> newLayerToParent = new IdentityHashMap<Vector<MyNode>, MyNode>();
		
		Iterator<Vector<MyNode>> layerIt = layerToParent.keySet().iterator();
		while(layerIt.hasNext()) {
			Vector<MyNode> layer = layerIt.next();
			
			Iterator<MyNode> it = layer.iterator();
			while(it.hasNext()) {
				MyNode parent = it.next();
				if(parent.getOutDegree() != 0) {
					// Each parent's children form one group keyed to that parent. Groups are keyed
					// by identity, so two parents with the same children keep a group each.
					Vector<MyNode> newLayer = new Vector<MyNode>();
					Iterator<MyEdge> it2 = parent.getOutEdges();
					while(it2.hasNext()) {
						MyNode child = it2.next().getTarget();
						newLayer.add(child);
					}
					newLayerToParent.put(newLayer, parent);					
				}
			}			
		}
		
		if(!newLayerToParent.isEmpty()) {
			this.drawLayer(newLayerToParent, yCoord+this.layerDist, g2);
		}
	}
	
	/**
	 * Groups are handled in the order of their parents' x. Each group starts at its parent's left
	 * border, and each child moves the running border on by the slots it needs.
	 */
	private void drawLayer(IdentityHashMap<Vector<MyNode>, MyNode> layerToParent, double yCoord, Graphics2D g2) {
		int border;
		double xCoord;

		Vector<Vector<MyNode>> sortedLayers = new Vector<Vector<MyNode>>();

		Iterator<Vector<MyNode>> layerIt = layerToParent.keySet().iterator();
		while(layerIt.hasNext()) {
			Vector<MyNode> layer = layerIt.next();
			sortedLayers.add(layer);
		}
		
		Collections.sort(sortedLayers, new LayerComparator(layerToParent, nodeToCoord));
		
		layerIt = sortedLayers.iterator();
		
		while(layerIt.hasNext()) {
			Vector<MyNode> layer = layerIt.next();
			MyNode parent = layerToParent.get(layer);

			border = this.nodeToLeftBorder.get(parent);

			Iterator<MyNode> it = layer.iterator();
			while(it.hasNext()) {
				MyNode child = it.next();
				// The stored border is where this child's own children will start.
				if(!nodeToLeftBorder.containsKey(child)) {
					nodeToLeftBorder.put(child, border);
				}
				else if(nodeToLeftBorder.get(child) > border) {
					nodeToLeftBorder.put(child, border);
				}
				// With zero or one leaf below, the child takes one slot. Otherwise it is centred
				// over its leaves: border 50, nodeDist 100 and 3 leaves give x = 150, and the
				// border moves to 350.
				if(nodeToChildren.get(child) < 2) {
					xCoord = border;
					border += this.nodeDist;
				}
				else {
					xCoord = border + (this.nodeToChildren.get(child)-1)*this.nodeDist/2;
					border += this.nodeToChildren.get(child)*this.nodeDist;
				}
				int x = (int) Math.round(xCoord);
				// Height comes from the level rather than the recursion depth, so all leaves share
				// the bottom row.
				int y = (int) Math.round((height+PAD*0.2)-(this.nodeToLevel.get(child)-1)*this.layerDist);
				drawNode(child, new Point(x,y), g2);	

				
				// Runs for every parent–child pair, so a multi-parent node gets one edge per
				// parent even though it is drawn once.
				drawEdge(parent, child, g2);			
			}
		}
		this.drawNewLayer(layerToParent, yCoord, g2);
	}
	
	/**
	 * Needs phyloTree and nodeToLevel set first, as setPhyloTree does.
	 */
	public void setMaxHeight() {
		Iterator<MyNode> it = this.phyloTree.getLeaves().iterator();
		while(it.hasNext()) {
			MyNode v = it.next();
			setMaxHeightRec(v, 1);
		}
	}
	
	/**
	 * Walks up every path, keeping the largest h for each node, and a root updates maxHeight.
	 * Example: leaf A under X under root R, plus leaf B under R, gives A = 1, X = 2, B = 1 and
	 * maxHeight 3.
	 */
	public void setMaxHeightRec(MyNode v, int h) {
		if(v.getInDegree() != 0) {
			if(!nodeToLevel.containsKey(v)) {
				nodeToLevel.put(v, h);
			}
			else if(nodeToLevel.get(v) < h) {
				nodeToLevel.put(v, h);
			}
			Iterator<MyEdge> it = v.getInEdges();
			while(it.hasNext()) {
				int curHeight = h+1;
				MyNode parent = it.next().getSource();
				this.setMaxHeightRec(parent, curHeight);
			}
		}
		else {
			maxHeight = h > maxHeight ? h : maxHeight;
		}
	}
	
	/**
	 * Returns and stores the leaf count below v, except that a leaf returns 1 but stores 0. A
	 * child already counted through another parent adds nothing. Example: root over X (leaves A,
	 * B) and leaf C: X stores 2 and root stores 3.
	 */
	public int setNodeToChildren(MyNode v) {
		if(v.getOutDegree() == 0) {
			this.nodeToChildren.put(v, 0);
			return 1;
		}
		else {
			Iterator<MyEdge> it =  v.getOutEdges();
			int counter = 0;
			while(it.hasNext()) {
				MyNode child = it.next().getTarget();
				if(!nodeToChildren.containsKey(child)) {
					counter += setNodeToChildren(child);
				}
			}
			nodeToChildren.put(v, counter);
			return counter;
		}
	}
	
	/**
	 * The tables must be new before both walks fill them, and both walks must finish before
	 * repaint reads them.
	 */
	public void setPhyloTree(MyPhyloTree phyloTree) {
		this.phyloTree = phyloTree;
		this.maxHeight = 0;
		this.nodeToChildren = new Hashtable<MyNode, Integer>();
		this.nodeToLevel = new Hashtable<MyNode, Integer>();
		this.setMaxHeight();
		this.setNodeToChildren(phyloTree.getRoot());
		this.repaint();
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		this.height = this.getHeight()-this.PAD;
		this.width =  this.getWidth()-this.PAD;
		this.repaint();
	}


	@Override
	public void componentMoved(ComponentEvent e) {
		
	}


	@Override
	public void componentShown(ComponentEvent e) {
		
	}


	@Override
	public void componentHidden(ComponentEvent e) {
		
	}
}
