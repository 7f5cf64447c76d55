/*
 * Flood-fills a BufferedImage breadth-first: a queue holds points still to process, and a
 * width-by-height grid records which pixels have already been examined. fill seeds the queue,
 * paints each dequeued point that still has the test colour, and asks getNeighbourhoodToFill for
 * its 4-connected neighbours. Those neighbours must be untested and match the test colour, and
 * they are marked as tested as they are looked at. Callers may pre-mark pixels with
 * setAlreadyTested or pre-queue points with setToBefilled before calling fill. The queue and grid
 * live on the instance, so a later fill on the same object skips every pixel tested earlier.
 */
package gl.graphic;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * remplissage par diffusion à partir d'un point
 * usage:
 * 		new FloodFill(myImage).fill( pt(50,50), Color.red.getRGB(), Color.yellow.getRGB()) ;
 */

public class FloodFill {
	private Queue<Point> toFill = null;
	/**
	 * Indexed [x][y], so any point used as an index must satisfy 0 <= x < width and 0 <= y <
	 * height.
	 */
	boolean [][] tested ;
	private BufferedImage image = null ;
	private Color testColor ;
	/**
	 * Set by fill and read by getNeighbourhoodToFill, so a direct neighbour query before any fill
	 * compares pixels against 0.
	 */
	private int iTestColor = 0 ;
	private Color fillColor ;
	private int iFillColor = 0 ;
	private int imWidth, imHeight ;
	public boolean debug = false ;
	
	public FloodFill( BufferedImage im) {
		this.image = im ;
		this.toFill = new LinkedList<Point>() ;
		this.imWidth = im.getWidth() ;
		this.imHeight = im.getHeight() ;
		this.tested = new boolean[ this.imWidth][this.imHeight] ;
	}
	
	public void setAlreadyTested(Point [] p) {
		// Marked points are never returned as neighbours, which lets a caller wall off regions
		// before filling.
		for(Point p1:p) this.tested[p1.x][p1.y] = true ;
	}
	
	/**
	 * Queued points are painted only when they have the test color; the neighbours of each are
	 * explored all the same.
	 */
	public void setToBefilled(Point [] p) {
		for(Point p1:p) this.toFill.add(p1) ;
	}
	
	public void setToBefilled(Vector<Point> v) {
		for(Point p1:v) this.toFill.add(p1) ;
	}

	/**
	 * f is the fill colour and t the colour to replace, both as packed ARGB ints in the form
	 * getRGB returns.
	 */
	public void fill(Point start, int f, int t) throws Exception { 	
		
		this.iTestColor = t ;  this.iFillColor = f ;

		if(this.debug) System.out.println("fill start at point:"+start) ;

			// A null start fills only from the points queued earlier through setToBefilled.
			if(start != null) {
			int c = this.image.getRGB(start.x, start.y) ;
			// The check runs before anything is queued, so a mismatching start leaves the queue
			// and grid untouched.
			if(c != t) {throw new Exception("point at coords:"+start+" does not match test color:"+c) ;}
			this.toFill.add(start) ;   
		}

		while (!this.toFill.isEmpty()){
			Point p = this.toFill.remove(); 
			// The colour is tested again here because pre-queued points need not match t. The loop
			// ends because of the tested grid, not because colours change, so it also ends when f
			// equals t.
			if(this.image.getRGB(p.x, p.y) == t) this.image.setRGB(p.x, p.y, f); 
			this.tested[p.x][p.y] = true ;
			if(this.debug) System.out.println(" filled:"+p) ;
			Vector<Point> v = this.getNeighbourhoodToFill(p) ;
			int n = 0 ;
			for(Point p1:v) {
				if(this.debug) System.out.println("  added adjacent["+n+"]:"+p1) ;
				this.toFill.add(p1) ;
				n++ ;
			}
		}
	}

	//--- from a point, get adjacent points which color matches the test color (t) and which were not tested
	public Vector<Point> getNeighbourhoodToFill(Point p) {
		if(this.debug) System.out.println("  getNeighbourhoodToFill of p:"+p ) ;
		Vector<Point> res = new Vector<Point>() ;

		// look x-1
		if(p.x > 0) {
			if(this.debug) System.out.println("  px>0") ;
			// Auto-unboxing makes this the same as !tested[..].
			if(this.tested[ p.x-1][p.y] == Boolean.FALSE ) {  
				int c = this.image.getRGB( p.x-1, p.y); 
				if(c == this.iTestColor) {
					Point pt = new Point(p.x-1, p.y) ;
					res.add( pt ) ;
					if(this.debug) System.out.println("  add x>0 adjacent:"+pt) ;
				}
				else{if(this.debug) System.out.println("  x-1 color not match:"+c+" VS ref:"+this.iTestColor) ;} 
				// The pixel is marked whether or not it matches, so each pixel is read at most
				// once by neighbour searches.
				this.tested[ p.x-1][p.y] = true ;
			}
		}
		// look x+1 
		if(p.x < this.imWidth -1) {
			if(this.debug) System.out.println("  px<imWidth") ;
			if (this.tested[ p.x+1][p.y] == Boolean.FALSE ) {  
				int c = this.image.getRGB( p.x+1, p.y); 
				if(  c == this.iTestColor) {
					Point pt = new Point(p.x+1, p.y) ;
					res.add(pt) ;   
					if(this.debug) System.out.println("  add x<imWidth adjacent:"+pt) ;
				}
				else{if(this.debug) System.out.println("  x+1 color not match:"+c+" VS ref:"+this.iTestColor) ;} 
				this.tested[ p.x+1][p.y] = true ;
			}
		}
		// look y-1 
		if(p.y > 0) {
			if(this.debug) System.out.println("  py>0") ;
			if (this.tested[ p.x][p.y-1] == Boolean.FALSE ) {    
				int c = this.image.getRGB( p.x, p.y-1); 
				if(  c == this.iTestColor) {
					Point pt = new Point(p.x, p.y-1) ;
					res.add(pt) ;   
					if(this.debug) System.out.println("  add y>0 adjacent:"+pt) ;
				}
				else{if(this.debug) System.out.println("  y-1 color not match:"+c+" VS ref:"+this.iTestColor) ;} 
				this.tested[ p.x][p.y-1] = true ;
			}
		}

		// look y+1 
		if(p.y < this.imHeight - 1) {
			if(this.debug) System.out.println("  py>imHeight") ;
			if(this.tested[ p.x][p.y+1] == Boolean.FALSE ) {  
				int c = this.image.getRGB( p.x, p.y +1); 
				if( c == this.iTestColor) {
					Point pt = new Point(p.x, p.y+1) ;
					res.add(pt) ;   
					if(this.debug) System.out.println("  add y<imHeight adjacent:"+pt) ;
				}
				else{if(this.debug) System.out.println("  y+1 color not match:"+c+" VS ref:"+this.iTestColor) ;} 
			}
			// This mark also runs for pixels that were already tested, which leaves their state
			// unchanged.
			this.tested[ p.x][p.y+1] = true ;
		}

		if(this.debug) System.out.println("  return adjacent vector size:"+res.size()); 
		return res ;
	}
	
}
