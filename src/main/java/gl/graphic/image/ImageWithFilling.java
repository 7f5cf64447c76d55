/*
 * Finds, for one background color, where the image content begins when scanned inward from each
 * border, and uses those limits to repaint or flood-fill a copy of the image. analyse runs four
 * border scans, each filling an Edge with the first non-matching pixel per row or column, then
 * findCurtains folds all edge points into per-row and per-column limit arrays. changeNotEdgeColor
 * and drawEdgeOnGraphics read those arrays, so analyse must run before them; changeNotEdgeColor
 * also fills toBeFloodFilled, which doFloodFill hands to FloodFill.
 */
package gl.graphic.image;

import gl.graphic.ColorUtils;
import gl.graphic.FloodFill;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/**
 * this class adds, on top of a regular image, some methods that allow working 
 * on its contours (eg clipping an image).
 * 
 */
public class ImageWithFilling extends BufferedImage{
	
	public boolean DEBUG = false;
	
	public int thresholdColorInt = 0;

	public Vector<Edge> edges;
	
	/**
	 * For row h, the smallest and largest x of any edge point on that row; analyse starts them at
	 * width and -1, so a row with no edge point keeps that empty range.
	 */
	public int[] leftCurtain;
	public int[] rightCurtain;
	
	/**
	 * For column w, the smallest and largest y of any edge point in that column, starting at
	 * height and -1.
	 */
	public int[] topCurtain;
	public int[] bottomCurtain;
	
	/**
	 * Points collected by changeNotEdgeColor and used by doFloodFill as its fill seeds.
	 */
	public Vector toBeFloodFilled;

	public ImageWithFilling(BufferedImage src, int type) {
		super(src.getWidth(), src.getHeight(), type);
		// Copies pixel by pixel through getRGB/setRGB, so each source pixel is converted into the
		// requested image type.
		for (int h=0; h<src.getHeight(); h++){
			for (int w=0; w<src.getWidth(); w++){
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
	
	/**
	 * draw the image's contour on the specified graphic
	 */
	public void drawEdgeOnGraphics(Graphics2D offscreenGraphics){
		// Needs analyse to have set the curtains; for each column it marks one pixel below the top
		// curtain in orange and one below the bottom curtain in magenta.
		for (int w=0; w<getWidth(); w++){
			offscreenGraphics.setColor(Color.orange);
			offscreenGraphics.drawRect(w, topCurtain[w]+1, 1, 1);

			offscreenGraphics.setColor(Color.magenta);
			offscreenGraphics.drawRect(w, bottomCurtain[w]+1, 1, 1);
		}
	}
	
	public void findCurtains(){
		for (int i=0; i<edges.size(); i++){
			Edge edge = edges.get(i);
			for (int n=0; n<edge.edgePoints.size(); n++){
				Point p = edge.edgePoints.get(n);
				
				// The else means one point never moves both the left and right curtain at once; in
				// a row with edge points, the left scan's point, seen first, sets leftCurtain, and
				// the right scan's point, never left of it, then sets rightCurtain. Example: a row
				// M M X X M, with M the matched color, gives left point x=2 and right point x=3,
				// so curtains 2 and 3.
				if (p.x < leftCurtain[p.y]){
					leftCurtain[p.y] = p.x;
				} else {
					if (p.x > rightCurtain[p.y]){
						rightCurtain[p.y] = p.x;
					}
				}
				if (p.y < topCurtain[p.x]){
					topCurtain[p.x] = p.y; 
				} else {
					if (p.y > bottomCurtain[p.x]){
						bottomCurtain[p.x] = p.y;
					}
				}
			}
		}
	}
	
	/**
	 * analyse the this image, trying to find its contours according to the 
	 * threshold color. This is an ARGB color with alpha
	 */
	public void analyse(int argb){
		if (DEBUG) System.out.println("will analyse image, using color:" + argb + "; image type:" + getType());
		
		// argb must be in the packed form getRGB returns, because the scans compare it to getRGB
		// values with ==; the split components below only feed the debug output.
		int alpha = (0xff000000 & argb) >> 24;
		int red = (0x00ff0000 & argb ) >> 16;
		int green = (0x0000ff00 & argb) >> 8;
		int blue = (0x000000ff & argb ) ;
		if (DEBUG) System.out.println("will analyse image; alpha=" + alpha + "; red=" + red + "; reeng=" + green + "; blue=" + blue);
		
		int width = getWidth();
		int height = getHeight();
		
		// Fresh arrays on every call, set to empty ranges (left = width, right = -1, top = height,
		// bottom = -1) so findCurtains can narrow them with min/max tests.
		leftCurtain = new int[height];
		rightCurtain = new int[height];
		topCurtain = new int[width];
		bottomCurtain = new int[width];
		for (int i=0; i<height; i++){
			leftCurtain[i] = width;
			rightCurtain[i] = -1;
		}
		for (int i=0; i<width; i++){
			topCurtain[i] = height;
			bottomCurtain[i] = -1;
		}

		edges = new Vector<Edge>();
		
		// The edges are added left, right, top, bottom; findCurtains relies on a row's left point
		// being seen before its right one.
		Edge anEdge = new Edge(Edge.LEFT_EDGE);
		testLeftEdge(anEdge, width, height, argb);
		edges.add(anEdge);
		
		anEdge = new Edge(Edge.RIGHT_EDGE);
		testRightEdge(anEdge, width, height, argb);
		edges.add(anEdge);
		
		anEdge = new Edge(Edge.TOP_EDGE);
		testTopEdge(anEdge, width, height, argb);
		edges.add(anEdge);
		
		anEdge = new Edge(Edge.BOTTOM_EDGE);
		testBottomEdge(anEdge, width, height, argb);
		edges.add(anEdge);

		findCurtains();
	}
	
	/**
	 * Runs FloodFill on this image itself, starting from the corner point (0, 0).
	 */
	public void testFloodFill(int f, int t) throws Exception{
		//start at 0,0
		FloodFill fill = new FloodFill(this);
		fill.fill(new Point(0, 0), f, t);
	}

	/**
	 * Uses the seeds collected by changeNotEdgeColor and passes no start point, so toBeFloodFilled
	 * must already be set.
	 */
	public void doFloodFill(BufferedImage newImage, int f, int t) throws Exception{
		FloodFill fill = new FloodFill(newImage);
		fill.setToBefilled(toBeFloodFilled);
		fill.fill(null, f, t);
	}

	/**
	 * analyse must run first. Only pixels strictly inside both the row and the column curtains are
	 * repainted; the others in [x1, x2] are copied, then queued as seeds for FloodFill.
	 */
	public BufferedImage changeNotEdgeColor(Color testColor, Color fillColor, Graphics2D offscreenGraphics, boolean keepEdges){
		if (DEBUG) System.out.println("changeNotEdgeColor; keepEdges="+keepEdges);
		// Reset on each call, so only points queued by this call seed the flood fill.
		toBeFloodFilled = new Vector();

		// The result is a separate ARGB image; pixels written neither by the keepEdges copy nor by
		// the loop below keep the new image's initial value.
		BufferedImage newImage = new BufferedImage(getWidth(),
				getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		// Both colors are packed like getRGB values so they can be compared with ==, alpha
		// included.
		int iFillColor = getColorInt(fillColor);
		int iTestColor = getColorInt(testColor);
		if (offscreenGraphics != null){
			offscreenGraphics.setColor(fillColor);
		}
		
		for (int h=0; h<getHeight(); h++){
			int x1 = leftCurtain[h];
			int x2 = rightCurtain[h];
			
			if (DEBUG) System.out.println("change color on h=" + h + "; x1=" + x1 + "; x2=" + x2);

			if (keepEdges){
				for (int w=0; w<getWidth(); w++){
					newImage.setRGB(w, h, getRGB(w, h));
				}
			}
			// A row with no edge point keeps x1 = width and x2 = -1, so this test passes but the
			// loop below does not run.
			if (x1 > -1 && x2 < getWidth()){
				for (int w=x1; w<=x2; w++){
					// Strict comparisons keep the curtain pixels themselves out of the repaint.
					// Example: with topCurtain[w] = 2 and bottomCurtain[w] = 7, rows 3 to 6 may be
					// repainted, while rows 2 and 7 and any outside are copied and queued.
					if (h>topCurtain[w] && h<bottomCurtain[w]){
						if (getRGB(w, h) == iTestColor){
							newImage.setRGB(w, h, iFillColor);
						} else {
							newImage.setRGB(w, h, getRGB(w, h));
						}
					} else {
						newImage.setRGB(w, h, getRGB(w, h));
						toBeFloodFilled.add(new Point(w, h));
					}
				}
			}
		}

		try{
			// Flood fills newImage from the queued points with iTestColor as the second color; a
			// failure is printed and the image is still returned.
			doFloodFill(newImage, ColorUtils.getColorInt(ColorUtils.hex2ArgbColor("0x00000000")), iTestColor);//flood fill black
		}catch(Exception ee){ee.printStackTrace();}
		
		return newImage;
	}

	/**
	 * For each row, scans leftward from the last column and records the first pixel whose color
	 * differs from colorInt, or the last column itself if it already differs; a fully matching row
	 * adds no point.
	 */
	private void testRightEdge(Edge anEdge, int width, int height, int colorInt){
		for (int h=0; h<height; h++){
			if (DEBUG) System.out.println("test line:" + h);
			boolean sillBlack = false;
			int c = getRGB(width-1, h);
			if (c == colorInt){
				for (int w=width-1; w>=0; w--){
					c = getRGB(w, h);
					
					if (c != colorInt){
						if (DEBUG) System.out.println("testRightEdge pixel at "+w+" stop matching color at w=" + w);
						anEdge.addEdgePoint(new Point(w,h));
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(width-1,h));
				if (DEBUG) System.out.println("testRightEdge pixel at 0 is not matching color");
			}
		}		
	}

	/**
	 * Mirror of testRightEdge, scanning each row rightward from column 0.
	 */
	private void testLeftEdge(Edge anEdge, int width, int height, int colorInt){
		for (int h=0; h<height; h++){
			if (DEBUG) System.out.println("test line:" + h);
			boolean sillBlack = false;
			int c = getRGB(0, h);
			if (c == colorInt){
				for (int w=0; w<width; w++){
					c = getRGB(w, h);
					
					if (c != colorInt){
						if (DEBUG) System.out.println("testLeftEdge pixel at "+w+" stop matching color at w=" + w);
						anEdge.addEdgePoint(new Point(w,h));
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(0,h));
				if (DEBUG) System.out.println("testLeftEdge pixel at 0 is not matching color");
			}
		}
	}

	/**
	 * Scans each column downward from row 0 and records the first pixel differing from colorInt,
	 * or (w, 0) when the top pixel differs; fully matching columns add nothing.
	 */
	private void testTopEdge(Edge anEdge, int width, int height, int colorInt){
		for (int w=0; w<width; w++){
			if (DEBUG) System.out.println("test col:" + w);
			boolean sillBlack = false;
			int c = getRGB(w, 0);
			
			if (c == colorInt){
				for (int h=0; h<height; h++){
					c = getRGB(w, h);
					
					if (c != colorInt){
						if (DEBUG) System.out.println("testTopEdge pixel at "+w+" stop matching color at h=" + h);
						anEdge.addEdgePoint(new Point(w, h));
						break;
					}
				}
			} else {
				anEdge.addEdgePoint(new Point(w,0));
				if (DEBUG) System.out.println("testTopEdge pixel at 0 is not matching color:" + c + " VS ref:" + colorInt);
			}
		}		
	}

	private void testBottomEdge(Edge anEdge, int width, int height, int colorInt){
		for (int w=0; w<width; w++){
			if (DEBUG) System.out.println("test col:" + w);

			int c = getRGB(w, height-1);
			if (c == colorInt){
				// The loop stops at h = 1, so when rows height-1 down to 1 all match, the column
				// adds no point whatever row 0 holds.
				for (int h=height-1; h>0; h--){
					c = getRGB(w, h);
					
					if (c != colorInt){
						if (DEBUG) System.out.println("testBottomEdge pixel at "+w+" stop matching color at h=" + h);
						anEdge.addEdgePoint(new Point(w,h));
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
	 * Packs a Color as alpha, red, green, blue bytes, the layout getRGB returns; for example
	 * opaque pure red gives 0xFFFF0000.
	 */
	public int getColorInt(Color c){
		return (c.getAlpha() << 24) | (c.getRed() << 16) | (c.getGreen() << 8) | (c.getBlue() << 0);
	}

		/**
		 * Edge points from one border scan, at most one per row for left/right edges or per column
		 * for top/bottom edges.
		 */
		class Edge {
			public int thresholdColorInt = 0;
			public final static int TOP_EDGE = 0;
			public final static int BOTTOM_EDGE = 2;
			public final static int RIGHT_EDGE = 1;
			public final static int LEFT_EDGE = 3;
			
			public int edgeType = -1;
			public Vector<Point> edgePoints;
			
	
			public Edge(int edgeType){
				this.edgeType = edgeType;
				edgePoints = new Vector();
			}
	
			public void addEdgePoint(Point p){
				edgePoints.add(p);
			}
	
			/**
			 * Looks the edge point up by list position p.x or p.y, so it matches that row or
			 * column only when every earlier one added a point, and a position past the list
			 * throws. TOP_EDGE is true when p is below its point, BOTTOM_EDGE above, RIGHT_EDGE
			 * right of, LEFT_EDGE left of; e.g. a LEFT_EDGE point at x = 4 with p.x = 2 gives
			 * true. An unset edgeType gives false.
			 */
			public boolean isPointOverEdge(Point p) throws Exception{
				boolean overEdge = false;
				
				Point pe = null;
	
				switch(edgeType){
				case TOP_EDGE:
					pe = edgePoints.get(p.x);
					overEdge = (p.y > pe.y); 
					break;
				case RIGHT_EDGE:
					pe = edgePoints.get(p.y);
					overEdge = (p.x > pe.x); 
					break;
				case BOTTOM_EDGE:
					pe = edgePoints.get(p.x);
					overEdge = (p.y < pe.y); 
					break;
				case LEFT_EDGE:
					pe = edgePoints.get(p.y);
					overEdge = (p.x < pe.x);
					break;
				}
				
				return overEdge; 
			}
		}

}
