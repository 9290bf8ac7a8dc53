/*
 * Draws a rooted phylogenetic tree or network in a Swing panel, with the root at the top and
 * leaves along the bottom. setPhyloTree precomputes, per node, the number of leaves below it and
 * its level, plus the overall height and width in those units. Each repaint rebuilds coordinates:
 * computeNextLayer and drawLayer call each other to place children top-down inside horizontal
 * strips sized by leaf counts. rearrangeAndDrawNodes then walks the levels bottom-up, recentres
 * parents over their single-parent children and draws nodes and edges. Resizing only changes the
 * padding and drawing area and schedules a repaint.
 */
package view.graphLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class PhyloViewerTemp extends JPanel implements ComponentListener{
	private MyPhyloTree phyloTree;
	/**
	 * maxHeight is the node count on the longest root-to-leaf path; maxWidth is the largest leaf
	 * count recorded for any node.
	 */
	private int maxHeight, maxWidth;
	/**
	 * Horizontal spacing per leaf column and vertical spacing per level, both recomputed on every
	 * repaint from the drawing area.
	 */
	private double nodeDist, layerDist;
	/**
	 * Leaves map to 0, not 1, so in drawLayer both 0 and 1 mean a node that takes a single column.
	 */
	private Hashtable<MyNode, Integer> nodeToTaxaSize;
	private Hashtable<MyNode, Point> nodeToCoord;
	/**
	 * nodeToLeftBorder holds the x where a node's strip starts; it is rebuilt on each repaint.
	 * nodeToLevel gives 1 for leaves and grows towards the root.
	 */
	private Hashtable<MyNode, Integer> nodeToLeftBorder, nodeToLevel;
	private Hashtable<Integer, Vector<MyNode>> levelToNodes;
	/**
	 * PAD is 100 only for the constructor's subtraction; setPAD, setNewDimension and
	 * componentResized replace it later. height and width hold the drawing area left after
	 * padding.
	 */
	private int PAD = 100, height, width;
	private int fontSize;
	private final int nodeSize = 5;
	private boolean rotateTaxa;
	

	public PhyloViewerTemp(int height, int width) {
		this.height = height - PAD;
		this.width = width - PAD;
		// No tree is set yet, so setPAD returns 0 without using the graphics object, which may
		// still be null here.
		PAD = setPAD((Graphics2D) this.getGraphics());
		// Font size is a fortieth of the smaller side, clamped to 10..15; for example 480 by 640
		// gives 12.
		this.fontSize = Math.max(Math.min(Math.min(height, width)/40,15),10);
		this.setBackground(Color.white);
		this.addComponentListener(this);
		
	}

	/**
	 * @param phyloTree the phyloTree to set
	 */
	public void setPhyloTree(MyPhyloTree phyloTree) {
		this.phyloTree = phyloTree;
		// The derived tables are replaced rather than cleared, so nothing from a previous tree
		// survives.
		this.nodeToTaxaSize = new Hashtable<MyNode, Integer>();
		this.nodeToLevel = new Hashtable<MyNode, Integer>();
		this.levelToNodes = new Hashtable<Integer, Vector<MyNode>>();
		this.rotateTaxa = false;
		if(phyloTree != null){
			int i = 0;
			for(MyNode v : phyloTree.getNodes()){
				// An unlabelled node gets its position in getNodes() as its label, which the label
				// measuring and drawing then use.
				if(v.getLabel()==null || v.getLabel().isEmpty()) 
					v.setLabel(i+"");
				i++;
			}
			// Leaf counts must exist before setMaxWidth, which reads them.
			this.setNodeToTaxa(phyloTree.getRoot());
			this.setMaxHeight();
			this.setMaxWidth();
		}else{
			this.removeAll();
		}
		this.repaint();
	}
	
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(phyloTree != null){
			System.out.println("Repaint ----------");
			Graphics2D g2 = (Graphics2D) g;
			this.nodeToCoord = new Hashtable<MyNode, Point>();
			this.nodeToLeftBorder = new Hashtable<MyNode, Integer>();
			// Integer division: a width of 500 with maxWidth 6 gives 100, and a single leaf column
			// gives 0.
			this.nodeDist = this.maxWidth > 1 ? this.width/(this.maxWidth-1) : 0;
			this.layerDist = this.maxHeight > 1 ? this.height/(this.maxHeight-1) : 0;
			// The font depends on nodeDist, so it is set after nodeDist and before checkTaxaSize
			// measures labels with it.
			this.setFontSize(15, 10);
			this.checkTaxaSize((Graphics2D)g);
			MyNode root = phyloTree.getRoot();
			if(this.maxHeight > 1){
				this.nodeToCoord.put(root, new Point(Math.round((width+PAD)/2), (int) Math.round(PAD*0.2)));
				Vector<MyNode> firstLayer = new Vector<MyNode>();
				firstLayer.add(root);
				// setMaxHeightRec never stores the root because it has no in-edges, so the root is
				// put at the top level here and rearrangeAndDrawNodes draws it last.
				this.levelToNodes.put(this.maxHeight, firstLayer);
				IdentityHashMap<Vector<MyNode>, MyNode> layerToParent = new IdentityHashMap<Vector<MyNode>, MyNode>();
				layerToParent.put(firstLayer, root);
				this.nodeToLeftBorder.put(root, (int)(PAD*0.5));
				// Places every other node top-down; this must finish before rearrangeAndDrawNodes
				// reads the coordinates.
				this.computeNextLayer(layerToParent, this.nodeToCoord.get(root).getY(), g2);
				this.rearrangeAndDrawNodes(g);
			}else{
				this.drawNode(root, new Point(Math.round((width+PAD)/2), Math.round((height+PAD)/2)), g2);
			}
		}		
	}


	private void rearrangeAndDrawNodes(Graphics g) {
		// Each parent's level is higher than its children's, so going bottom-up gives children
		// their final x before their parent is recentred.
		for(int level = 1; level <= this.maxHeight; level++){
			for(MyNode v : this.levelToNodes.get(level)){
				int x = 0, counter = 0, y = (int) this.nodeToCoord.get(v).getY();		
				Iterator<MyEdge> it = v.getOutEdges();
				while(it.hasNext()){
					MyNode c = it.next().getTarget();
					// Only children with a single parent pull the parent's x; a child with several
					// parents is joined by a curve instead.
					if(c.getInDegree() == 1){
						x += this.nodeToCoord.get(c).getX();
						counter++;
					}		
				}
				if(counter != 0){
					// For example, children at x 100 and 300 move the parent to 200.
					int newX = x/counter;
					this.nodeToCoord.put(v, new Point(newX,y));
				}
				this.drawNode(v, this.nodeToCoord.get(v), (Graphics2D) g);
				it = v.getOutEdges();
				while(it.hasNext()){
					this.drawEdge(v, it.next().getTarget(), (Graphics2D) g);
				}
			}
		}
	}

	private void setFontSize(int max, int min) {
		// Half of nodeDist, clamped to min..max, then capped at half of PAD: nodeDist 40 gives 20,
		// then 15, then 10 if PAD is 20.
		fontSize = (int) (this.nodeDist/2 > max ? max : this.nodeDist/2);
		fontSize = fontSize < min ? min : fontSize;
		fontSize = (int) (fontSize > PAD*0.5 ? PAD*0.5 : fontSize);
	}

	private void checkTaxaSize(Graphics2D g) {
		this.rotateTaxa = false;
		for(MyNode leaf : phyloTree.getLeaves()){
			if(leaf.getLabel() == null) continue;
			FontRenderContext frc = g.getFontRenderContext();  
			Font f = new Font("Serif", Font.PLAIN, fontSize);
			TextLayout tl = new TextLayout(leaf.getLabel(), f, frc);
			Rectangle2D r = tl.getBounds();
			// One leaf label at least as wide as a leaf column turns on rotation for every leaf
			// label.
			if(r.getWidth()/2.0 >= this.nodeDist/2.0){
				rotateTaxa = true;
				break;
			}
		}
	}

	private Point drawNode(MyNode v, Point p, Graphics2D g2) {
		int x = (int) p.getX(), y = (int) p.getY();	
		g2.drawOval(x-nodeSize/2 , y-nodeSize/2, nodeSize, nodeSize);
		g2.fillOval(x-nodeSize/2 , y-nodeSize/2, nodeSize, nodeSize);
		this.nodeToCoord.put(v, new Point(x,y));
		this.drawNodeLabel(v, new Point(x,y),g2);
		return this.nodeToCoord.get(v);
	}

	private void drawNodeLabel(MyNode v, Point p, Graphics2D g2) {
		if(v.getLabel()!=null){
			// The label is placed below the node by half the font size, half the node size and 4
			// px; with font 12 that is 6 + 2 + 4 = 12 px.
			int x = (int) p.getX(), y = (int) (p.getY()+(fontSize/2)+nodeSize/2+4);
			if(v.getLabel()!=null && v.getLabel().length()>0){
				if(v.getOutDegree() == 0 && rotateTaxa)
					drawRotatedTaxon(g2, v.getLabel(), x, y);
				else{
					drawLabel(g2, v.getLabel(), x, y);
				}
			}
		}
	}

	private void drawEdge(MyNode parent, MyNode child, Graphics2D g2) {
		Object info = null;
		Iterator<MyEdge> it = parent.getOutEdges();
		// If several edges lead to the same child, the info of the last one is used.
		while(it.hasNext()){
			MyEdge e = it.next();
			if(e.getTarget().equals(child))
				info = e.getInfo();
		}

		Point p1 = this.nodeToCoord.get(child), p2 = this.nodeToCoord.get(parent);
		// A single-parent child gets an elbow from the child straight up to the parent's height
		// and then across to the parent, with its label halfway up the vertical part.
		if(child.getInDegree() == 1){
			int[] xPoints = {(int) p1.getX(), (int) p1.getX(), (int) p2.getX()};
			int[] yPoints =  {(int) p1.getY(), (int) p2.getY(), (int) p2.getY()};
			g2.drawPolyline(xPoints, yPoints, 3);	
			if(info != null){
				this.drawTreeEdgeLabel(g2, (int) p1.getX(), (int) (p2.getY()+(p1.getY()-p2.getY())/2.0), info.toString());
			}
		}else{
			QuadCurve2D curve = new QuadCurve2D.Float();
			// The control point is 90% of the way up; a child at y 400 under a parent at y 100
			// gives 400 - 270 = 130.
			int ctrly = (int) Math.round((p1.getY()-(p1.getY()-p2.getY())*0.9));
			// The control x is nudged towards the parent by 1% of the horizontal distance.
			int divx = (int) (Math.abs(p1.getX()-p2.getX())*0.01);
			int ctrlx = p1.getX()<p2.getX() ? (int) p1.getX()+divx : (int) p1.getX()-divx;
			curve.setCurve((int) p1.getX(), (int) p1.getY(), ctrlx, ctrly,(int) p2.getX(),(int) p2.getY());
			g2.setColor(Color.decode("#009900"));
			g2.draw(curve);	
			if(info != null){
				this.drawHybridEdgeLabel(g2,curve, info.toString());
			}
			// Restores black so later nodes and tree edges are not drawn green.
			g2.setColor(Color.black);
		}
	}
	
	private void drawTreeEdgeLabel(Graphics2D g, int x, int y, String label) {
		drawLabel(g, label, x, y);
	}

	private void drawRotatedTaxon(Graphics2D g2D, String label, int x, int y) {
		AffineTransform fontAT = new AffineTransform();
		Font theFont = g2D.getFont();
		// π/3.6 radians is 50 degrees; this uses the current graphics font rather than the Serif
		// font used by drawLabel.
		fontAT.rotate(Math.PI/3.6);
		Font theDerivedFont = theFont.deriveFont(fontAT);
		g2D.setFont(theDerivedFont);
		g2D.drawString(label, x, y);
		g2D.setFont(theFont);
	}

	private void drawLabel(Graphics2D g, String label  , int x, int y){
		// aggiune il label della taxa
		FontRenderContext frc = g.getFontRenderContext();  
		Font f = new Font("Serif", Font.PLAIN, fontSize);
		TextLayout tl = new TextLayout(label, f, frc);
		Rectangle2D r = tl.getBounds();
		// Centres the text horizontally on x and moves the baseline down by half the text height.
		tl.draw(g, (int) (x-(r.getWidth()/2)), (int) (y+r.getHeight()/2));	
	}
	
	private void drawHybridEdgeLabel(Graphics g2, QuadCurve2D curve, String label) {
		double x1 = curve.getX1();
		double y1 = curve.getY1();
		double x2 = curve.getX2();
		double y2 = curve.getY2();

		double xc = curve.getCtrlX();
		double yc = curve.getCtrlY();

		double theta = Math.atan2(y2 - y1, x2 - x1);

		// Perpendicular distance from the straight x1->x2 to the point xc,yc
		double dist = (y2 - y1) * xc + (x1 - x2) * yc + (x2 * y1 - x1 * y2);
		// The sign depends on the side of the chord the control point lies on, and the label is
		// shifted 10 px up or down by it.
		int sign = dist >= 0 ? -1 : 1;

		// Works on a copy so the translation does not leak into the caller's graphics.
		Graphics2D g2t = (Graphics2D) g2.create();
		// Point of the quadratic curve at t = 0.5: a quarter of each end plus half the control
		// point.
		g2t.translate(0.25 * x1 + 0.25 * x2 + 0.5 * xc, 0.25 * y1 + 0.25 * y2
				+ 0.5 * yc);

		FontRenderContext frc = g2t.getFontRenderContext();  
		TextLayout tl = new TextLayout(label, g2.getFont(), frc);
		Rectangle2D r = tl.getBounds();
		tl.draw(g2t, (float) -r.getCenterX(), ((float) 10 * sign - (float) r.getCenterY()));

		g2t.dispose();
	}

	private void computeNextLayer(
			IdentityHashMap<Vector<MyNode>, MyNode> layerToParent, double yCoord, Graphics2D g2) {
		IdentityHashMap<Vector<MyNode>, MyNode> newLayerToParent = new IdentityHashMap<Vector<MyNode>, MyNode>();
		// Each parent with children yields one group of all its children, including ones already
		// placed; drawLayer decides which are placed again.
		for(Vector<MyNode> layer : layerToParent.keySet()){
			for(MyNode parent : layer){
				if(parent.getOutDegree() != 0){
					System.out.println("Parent: " + parent.getLabel());
					Vector<MyNode> newLayer = new Vector<MyNode>();
					Iterator<MyEdge> it = parent.getOutEdges();
					while(it.hasNext()){
						MyEdge e = it.next();
						MyNode child = e.getTarget();
						newLayer.add(child);
						System.out.println("Child: " + child.getLabel());
					}
					newLayerToParent.put(newLayer, parent);				
				}
			}
		}
		// Recursion ends when no parent has children. yCoord is only passed along, because
		// drawLayer derives y from levels.
		if(!newLayerToParent.isEmpty()){
			this.drawLayer(newLayerToParent, yCoord+this.layerDist, g2);
		}
	}

	private void drawLayer(IdentityHashMap<Vector<MyNode>, MyNode> layerToParent, double yCoord, Graphics2D g2) {
		System.out.println("-----");
		Vector<Vector<MyNode>> sortedLayers = new Vector<Vector<MyNode>>();
		for(Vector<MyNode> layer : layerToParent.keySet()){
			sortedLayers.add(layer);
		}
		// Map order is unspecified. Sorting by parent x assigns borders left to right.
		Collections.sort(sortedLayers, new LayerComparator(layerToParent,this.nodeToCoord));
		IdentityHashMap<Vector<MyNode>, MyNode> newLayerToParent = new IdentityHashMap<Vector<MyNode>, MyNode>();
		for(Vector<MyNode> layer : sortedLayers){
			MyNode parent = layerToParent.get(layer);
			int leftBorder = nodeToLeftBorder.get(parent);
			Vector<MyNode> newLayer = new Vector<MyNode>();
			for(MyNode child : layer){
				boolean drawNode = false;
				// A child is placed the first time it is reached, or again when a later parent
				// offers a border further left.
				if(!nodeToLeftBorder.containsKey(child)){
					nodeToLeftBorder.put(child, leftBorder);  
					drawNode = true;
				}else{
					if(nodeToLeftBorder.get(child) > leftBorder){
						nodeToLeftBorder.put(child, leftBorder);
						drawNode = true;
					}
				}
				if(drawNode){
					double xCoord;
					if(nodeToTaxaSize.get(child)<2)
						xCoord = leftBorder;
					else
						xCoord = leftBorder+((nodeToTaxaSize.get(child)-1)*this.nodeDist)/2.0;
					int x = (int) Math.round((xCoord));
					// Leaves sit height below the root and each level up is one layerDist higher;
					// with height 400, layerDist 100 and level 4, y is root y + 100.
					int y = (int) Math.round(this.nodeToCoord.get(this.phyloTree.getRoot()).getY()+(height-(this.nodeToLevel.get(child)-1)*this.layerDist));
					this.nodeToCoord.put(child, new Point(x, y));
					System.out.println(child.getLabel()+ " " + x + " " + y);
				}
				// A single-column child advances the border only if it was placed, while a wider
				// child always reserves its full strip.
				if(nodeToTaxaSize.get(child)<2 && drawNode)
					leftBorder+=this.nodeDist;
				else
					if(nodeToTaxaSize.get(child)>1)
						leftBorder+=(nodeToTaxaSize.get(child))*this.nodeDist;
				// Only placed children are expanded further, so a shared node that is not moved is
				// not laid out twice.
				if(drawNode) newLayer.add(child);
			}
			// Vector keys are compared by identity, so parents with equal child lists keep a key each.
			newLayerToParent.put(newLayer, parent);	
		}
		this.computeNextLayer(newLayerToParent, yCoord, g2);
	}

	private void setMaxWidth() {
		this.maxWidth = 0;
		for(MyNode v : this.nodeToTaxaSize.keySet()){
			if(this.nodeToTaxaSize.containsKey(v))
				this.maxWidth = this.nodeToTaxaSize.get(v) > this.maxWidth ? this.nodeToTaxaSize.get(v) : this.maxWidth;
		}

	}

	public void setMaxHeight(){
		this.maxHeight = 0;
		// Walks upward from every leaf along every in-edge, so each node ends up with its longest
		// distance to a leaf.
		for(MyNode v : phyloTree.getLeaves()){
			this.setMaxHeightRec(v,1);
		}
	}

	public void setMaxHeightRec(MyNode v, int h){
		// Nodes with parents get a level; reaching the root only updates maxHeight, so root, a,
		// leaf gives leaf 1, a 2 and maxHeight 3.
		if(v.getInDegree() != 0){
			if(!this.nodeToLevel.containsKey(v)){
				this.nodeToLevel.put(v, h);
				if(!this.levelToNodes.containsKey(h))
					this.levelToNodes.put(h, new Vector<MyNode>());
				this.levelToNodes.get(h).add(v);
			}else{
				// A longer path moves the node from its old level list to the new one.
				if(this.nodeToLevel.get(v) < h){
					this.levelToNodes.get(this.nodeToLevel.get(v)).remove(v);
					this.nodeToLevel.put(v, h);
					if(!this.levelToNodes.containsKey(h))
						this.levelToNodes.put(h, new Vector<MyNode>());
					this.levelToNodes.get(h).add(v);
				}

			}
			Iterator<MyEdge> it = v.getInEdges();
			while(it.hasNext()){
				this.setMaxHeightRec(it.next().getSource(),h+1);
			}
		}else{
			this.maxHeight = h > this.maxHeight ? h : this.maxHeight;
		}
	}

	public HashSet<MyNode> setNodeToTaxa(MyNode v) {
		Iterator<MyEdge> it = v.getOutEdges();
		HashSet<MyNode> taxa = new HashSet<MyNode>();
		while(it.hasNext()){
			MyNode child = it.next().getTarget();
			// A child counted already is skipped, so a shared node's leaves count only under the
			// first parent that reaches it.
			if(!this.nodeToTaxaSize.containsKey(child))
				taxa.addAll(this.setNodeToTaxa(child)); 
		}
		this.nodeToTaxaSize.put(v, taxa.size());
		// A leaf records 0 but returns a set holding itself, so its parent counts it as one.
		if(taxa.isEmpty()){
			taxa.add(v);
		}
		System.out.println(v.getLabel() + " " + taxa.size());
		return taxa;
	}
	
	public void setNewDimension(int width, int height){
		Graphics2D g = (Graphics2D) this.getGraphics();
		// Padding comes from the widest leaf label before the drawing area is recomputed.
		PAD = setPAD(g);
		if(g != null) g.dispose();
		this.height = height - PAD;
		this.width = width - PAD;
		this.repaint();
	}
	
	private int setPAD(Graphics2D g) {
		// With no tree this returns 0 without touching g. Otherwise PAD is set to the widest 15 pt
		// leaf label, and the padding returned adds the node size to it.
		if(this.phyloTree!=null){
			PAD = 0;
			for(MyNode leaf : this.phyloTree.getLeaves()){
				if(leaf.getLabel()!=null){
					FontRenderContext frc = g.getFontRenderContext();  
					Font f = new Font("Serif", Font.PLAIN, 15);
					TextLayout tl = new TextLayout(leaf.getLabel(), f, frc);
					Rectangle2D r = tl.getBounds();
					PAD = (int) (r.getWidth() > PAD ? r.getWidth() : PAD);
				}
			}
			return Math.max(PAD+nodeSize, 10);
		}
		return 0;		
	}

	@Override
	public void componentResized(ComponentEvent e) {
        // PAD uses the previous area: 400 by 600 gives 80, and never less than 20.
        PAD = Math.max(Math.min(height, width)/5, 20);
		this.height = this.getHeight() - PAD;
        this.width = this.getWidth() - PAD;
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

	/**
	 * Orders child groups by their parent's x, so drawLayer hands out strips from left to right.
	 */
	class LayerComparator implements Comparator<Vector<MyNode>>{
		private IdentityHashMap<Vector<MyNode>, MyNode> layerToParent; 
		private Hashtable<MyNode, Point> nodeToCoord;

		public LayerComparator(IdentityHashMap<Vector<MyNode>, MyNode> layerToParent,Hashtable<MyNode, Point> nodeToCoord){
			this.layerToParent = layerToParent;
			this.nodeToCoord = nodeToCoord;
		}

		@Override
		public int compare(Vector<MyNode> l1, Vector<MyNode> l2) {
			// Coordinates are truncated to int, so parents within the same pixel compare equal.
			int x1 = (int) this.nodeToCoord.get(this.layerToParent.get(l1)).getX();
			int x2 = (int) this.nodeToCoord.get(this.layerToParent.get(l2)).getX();
			if(x1 < x2)
				return -1;
			else
				if(x1 > x2) return 1;
				else 
					return 0;
		}	
	}

	/**
	 * @return the phyloTree
	 */
	public MyPhyloTree getPhyloTree() {
		return phyloTree;
	}

}
