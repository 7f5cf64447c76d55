/*
 * Finds where a given fill colour stops in the image, by scanning each column down from the top
 * row, and keeps those stop points in an Edge. analyse builds the edge and turns its points into
 * per-row and per-column extents, the curtains. changeNotEdgeColor then uses the row extents to
 * recolour pixels of one colour into a new image, and drawEdgeOnGraphics marks the edge points on
 * a Graphics. analyse must run first, because the other three read edges and the curtain arrays
 * that it allocates.
 */
package gl.panel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

public class ImageWithFilling extends BufferedImage {
	
	public boolean DEBUG = false;
	
	public int thresholdColorInt = 0;
	public Vector<Edge> edges;	
	public int leftCurtain[];
	public int rightCurtain[];
	public int topCurtain[];
	public int bottomCurtain[];

	/**
	 * Pixels are copied one at a time through getRGB and setRGB, so they are converted into the
	 * target type.
	 */
	public ImageWithFilling(BufferedImage src, int type) {
		super(src.getWidth(), src.getHeight(), type);
		for (int h = 0; h < src.getHeight(); h++) {
			for (int w = 0; w < src.getWidth(); w++) {
				setRGB(w, h, src.getRGB(w, h));
			}	
		}
	
	}

	public ImageWithFilling(int width, int height, int imageType) {
		super(width, height, imageType);
	}

	public ImageWithFilling(int width, int height, int imageType,
			IndexColorModel cm) {
		super(width, height, imageType, cm);
	}

	public ImageWithFilling(ColorModel cm, WritableRaster raster,
			boolean isRasterPremultiplied, Hashtable<?, ?> properties) {
		super(cm, raster, isRasterPremultiplied, properties);
	}
	
	public void drawEdgeOnGraphics(Graphics2D offscreenGraphics){
		for (int i=0; i< edges.size(); i++){
			Edge edge = edges.get(i);
			for (int n=0; n< edge.edgePoints.size(); n++){
				Point p = edge.edgePoints.get(n);
				// drawRect with width and height 1 outlines a 2 by 2 pixel square at each edge
				// point.
				offscreenGraphics.drawRect(p.x, p.y, 1, 1);
			}		
		}
		// The image this returns is not kept; the only effect on the Graphics is that its colour
		// becomes c2, white.
		changeNotEdgeColor(Color.BLACK, Color.white, offscreenGraphics, true);
	}
	
	public void findCurtains(){
		for (int i=0; i< edges.size(); i++){
			Edge edge = edges.get(i);
			for (int n=0; n< edge.edgePoints.size(); n++){
				Point p = edge.edgePoints.get(n);
    		// leftCurtain and rightCurtain hold the smallest and largest x of the edge points in
    		// each row, and topCurtain and bottomCurtain the smallest and largest y in each
    		// column.
    		if (p.x < leftCurtain[p.y]){
    			leftCurtain[p.y]= p.x;
    		}
    		if (p.x > rightCurtain[p.y]){
    			rightCurtain[p.y]= p.x;
    		}
    		
    		if (p.y < topCurtain[p.x]){
    			topCurtain[p.x] = p.y;
    		}
    		if (p.y > bottomCurtain[p.x]){
    			bottomCurtain[p.x]= p.y;
    		}
			}		
		}		
	}
	
	public void analyse(int argb){	
		System.out.println("will analyse image, using color:" + argb);
		// Opaque black, 0xFF000000, is negative as an int, so the signed shift gives alpha -1;
		// red, green and blue give 0. These four values are only printed.
		int alpha = (((  argb )& 0xFF000000)) >> 24;
		int red = (((  argb )& 0xFF0000)) >> 16;
		int green = (((  argb )& 0xFF00)) >> 8;
		int blue = (((  argb )& 0xFF));		
		System.out.println("will analyse image; alpha=" + alpha + "; red=" + red+"; reeng="+green+"; blue=" +  blue);
		int width = getWidth();
		int height = getHeight();
		leftCurtain = new int[height];
		rightCurtain = new int[height];
		topCurtain = new int[width];
		bottomCurtain = new int[width];
		
		for (int i=0; i< height; i++){
			// The starting values width and -1 mean that the row has no point; findCurtains only
			// ever pulls them inward.
			leftCurtain[i] = width;
			rightCurtain[i] = -1;
		}
		
		for (int i=0; i< width; i++){
			topCurtain[i] = height;
			bottomCurtain[i] = -1;
		}

		//create a new edges from the given image
		edges = new Vector<Edge>();
		
		// Only the top scan is run. Each column adds at most one point: a column whose top pixel
		// differs from argb gives (w, 0), and a column that matches all the way down gives none.
		Edge topEdge = new Edge(Edge.TOP_EDGE);
		testTopEdge(topEdge, width, height, argb);
		edges.add(topEdge);
		
		findCurtains();
	}

	public BufferedImage changeNotEdgeColor(Color c1, Color c2, Graphics2D offscreenGraphics, boolean keepEdges){
		BufferedImage newImage = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int cc2 = getColorInt(c2);
		int cc1 = getColorInt(c1);
		if (offscreenGraphics != null){
			offscreenGraphics.setColor(c2);
		}
		// Requires a prior analyse, since leftCurtain and rightCurtain must be allocated and at
		// least this.getHeight() long.
		for (int h =0; h< this.getHeight(); h++){
			//find the segments that should be changed color
			int x1 = leftCurtain[h];
			int x2 = rightCurtain[h];
			
			if (DEBUG) System.out.println("change color on h=" + h + "; x1=" + x1 +"; x2=" + x2);
			//must copy the edge color to the new Image first
			if (keepEdges){
				for (int w=0; w< this.getWidth(); w++){
						newImage.setRGB(w, h, getRGB(w,h));
				}
			}
			
			// A row without points keeps x1 = width and x2 = -1, so the loop body never runs. For
			// points at x = 2 and x = 5, pixels 2 to 4 are written and x2 itself is not. When
			// keepEdges is false, pixels outside this span stay fully transparent (0).
			if (x1 > -1 && x2 < this.getWidth()){
				for (int w=x1; w< x2; w++){//copy
					// getRGB returns packed sRGB ARGB, and getColorInt packs c1 the same way, so
					// Color.BLACK matches only opaque black pixels.
					if (getRGB(w,h) == cc1){
						newImage.setRGB(w,h, cc2);
					} else {
						newImage.setRGB(w,h, getRGB(w,h));
					}				
				}		
			} 
		}	
		return newImage;
	}

	/**
	 * scan the image from right to left, from top to bottom
	 */
	private void testRightEdge(Edge anEdge, int width, int height, int colorInt){
		// For each row, the first pixel from the right that differs from colorInt is recorded. If
		// the rightmost pixel already differs, (width-1, h) is recorded, and a row that matches
		// throughout adds nothing.
		for (int h=0; h< height; h++){
			if (DEBUG) System.out.println("test line:" + h);
			boolean sillBlack  = false;
			int c = getRGB(width-1, h);
			if (c == colorInt){//we are filling area, scan from right until color not matching
				for (int w=width-1; w>=0; w--){
					c = getRGB(w, h);
					if (c != colorInt){
						if (DEBUG) System.out.println("testRightEdge pixel at " + w + " stop matching color at w=" + w);
						anEdge.addEdgePoint(new Point(w, h));	
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(width-1, h));
				if (DEBUG) System.out.println("testRightEdge pixel at 0 is not matching color");
			}
		}
	}	
	
	private void testLeftEdge(Edge anEdge, int width, int height, int colorInt){
		// Mirrors testRightEdge: each row is scanned from x = 0 rightwards.
		for (int h=0; h< height; h++){
			if (DEBUG) System.out.println("test line:" + h);
			boolean sillBlack  = false;
			int c = getRGB(0, h);
			if (c == colorInt){//we are in the values, scan from left until color not matching
				for (int w=0; w< width; w++){
					c = getRGB(w, h);
					if (c != colorInt){
						if (DEBUG) System.out.println("testLeftEdge pixel at " + w + " stop matching color at w=" + w);
						anEdge.addEdgePoint(new Point(w, h));	
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(0, h));
				if (DEBUG) System.out.println("testLeftEdge pixel at 0 is not matching color");
			}
		}
	}
	
	private void testTopEdge(Edge anEdge, int width, int height, int colorInt){
		DEBUG = true;
		for (int w=0; w< width; w++){
			if (DEBUG) System.out.println("test col:" + w);
			boolean sillBlack  = false;
			int c = getRGB(w, 0);
			if (c == colorInt){//we are in the values, scan from top until color not matching
				for (int h=0; h< height; h++){
					c = getRGB(w, h);
					if (c != colorInt){
						if (DEBUG) System.out.println("testTopEdge pixel at " + w + " stop matching color at h=" + h);
						anEdge.addEdgePoint(new Point(w, h));	
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(w, 0));
				if (DEBUG) System.out.println("testTopEdge pixel at 0 is not matching color");
			}
		}
	}	
	
	private void testBottomEdge(Edge anEdge, int width, int height, int colorInt){
		for (int w=0; w< width; w++){
			if (DEBUG) System.out.println("test col:" + w);
			int c = getRGB(w, height-1);
			if (c == colorInt){//we are in the values, scan from bottom until color not matching
				// The loop stops before h = 0, so row 0 is never tested. A column that matches
				// from the bottom up to row 1 adds no point.
				for (int h=height-1; h>0; h--){
					c = getRGB(w, h);
					if (c != colorInt){
						if (DEBUG) System.out.println("testBottomEdge pixel at " + w + " stop matching color at h=" + h);
						anEdge.addEdgePoint(new Point(w, h));	
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(w, height-1));
				if (DEBUG) System.out.println("testBottomEdge pixel at 0 is not matching color");
			}
		}
	}

	/**
	 * Packs the colour the same way as getRGB does, alpha in the top byte, so the result can be
	 * compared directly with pixel values.
	 */
	public int getColorInt(Color c){
		return c.getAlpha() << 24
		| c.getRed() << 16
		| c.getGreen() << 8
		| c.getBlue() << 0;
	}
	 
	/**
	 * Inner class that keeps the points of one scan in the order they were found; edgeType holds
	 * one of the four side constants.
	 */
	class Edge{
		public int thresholdColorInt = 0;
		public static final int TOP_EDGE = 0;
		public static final int BOTTOM_EDGE = 2;
		public static final int RIGHT_EDGE = 1;
		public static final int LEFT_EDGE = 3;

		public int edgeType = -1;
		
		public Vector<Point> edgePoints;
		public Edge(int edgeType){
			this.edgeType = edgeType;
			edgePoints = new Vector<Point>();
		}
		public void addEdgePoint(Point p){
			edgePoints.add(p);
		}
	}
	
}
