package gl.graphic.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.RescaleOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageUtilities {

	public static boolean DEBUG = true ;
	public static Toolkit toolkit = Toolkit.getDefaultToolkit();
	public static final String BMP	= "BMP" ;
	public static final String PNG	= "PNG" ;
	public static final String JPG	= "JPG" ;
	public static final String GIF	= "GIF" ;

	/**
	 * Deep copy: copyData fills a new raster, so writes to the clone never touch the input. The
	 * color model is reused. The map size and representation are computed only for the log lines.
	 */
	public static BufferedImage cloneBufferedImage(BufferedImage bi) {
		ColorModel cm = bi.getColorModel();

		
		// IndexColorModel pour images indexées
		// DirectColorModel pour images vraies couleurs en 16, 32 ou 64 bits
		int colorMapSize = -1, colorRepresentation = -1 ;
		if (cm instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel)cm;
			colorMapSize = icm.getMapSize();
			colorRepresentation = 1 ;
		} else {
			colorMapSize = 1 << 8;
			colorRepresentation = 3 ;
		}
		System.out.println("cloneBufferedImage colorRepresentation:"+colorRepresentation+"; colorMapSize:"+colorMapSize);


		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		System.out.println("cloneBufferedImage isAlphaPremultiplied:"+isAlphaPremultiplied);

		// The compatible raster has the same size and sample layout as the source.
		WritableRaster raster = bi.copyData(bi.getRaster().createCompatibleWritableRaster());
		BufferedImage out = new BufferedImage(cm, raster, isAlphaPremultiplied, null);

		cm = out.getColorModel();


		
		// IndexColorModel pour images indexées
		// DirectColorModel pour images vraies couleurs en 16, 32 ou 64 bits
		colorMapSize = -1 ;
		colorRepresentation = -1 ;
		if (cm instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel)cm;
			colorMapSize = icm.getMapSize();
			colorRepresentation = 1 ;
		} else {
			colorMapSize = 1 << 8;
			colorRepresentation = 3 ;
		}
		System.out.println("cloneBufferedImage 1 colorRepresentation:"+colorRepresentation+"; colorMapSize:"+colorMapSize);

		
		isAlphaPremultiplied = out.isAlphaPremultiplied();
		System.out.println("cloneBufferedImage 1 isAlphaPremultiplied:"+isAlphaPremultiplied);
		
		
		
		
		return out ;
	}

	/**
	 * RescaleOp takes either one coef and offset applied to every band or one per band. For
	 * example, coef {1.2f} with offset {0f} scales each component by 1.2, clamped to its range.
	 * Constants beyond the image's components are left out, so {r,g,b,alpha} also serves an RGB image.
	 */
	public static BufferedImage brightenImage(BufferedImage in, float [] coef, float [] offset)
	{
		BufferedImage out = cloneBufferedImage(in) ;
		int components = in.getColorModel().getNumComponents() ;
		if (coef.length > components) {
			coef = Arrays.copyOf(coef, components) ;
			offset = Arrays.copyOf(offset, components) ;
		}

		RescaleOp rescaleOp = new RescaleOp(coef, offset, null);
		// Filters from in into the copy, so in stays unchanged.
		rescaleOp.filter(in, out);

		return(out);
	}




	/**
	 * Blocks until decoding completes, then throws when the toolkit reports ABORT or ERROR.
	 */
	public static final Image buildImage(byte[] data) throws Exception{
		Image image = toolkit.createImage(data);
		toolkit.prepareImage(image, -1, -1,null); 
		int flags ;
		while((((flags =toolkit.checkImage(image, -1, -1,null))&
				(ImageObserver.ABORT | ImageObserver.ERROR|
						ImageObserver.ALLBITS ))==0 ))
		{
			try { Thread.sleep(100); } catch (Exception e) { }
		}
		// pour verifier qu'il n'y a pas une erreur
		if ((flags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) { 
			throw new Exception("invalid image data ("+data.length+" bytes)");
		}
		return image ;
	}



	/**
	 * Redraws into TYPE_INT_ARGB, so an opaque source comes out with alpha 255 everywhere. Only
	 * the four listed alpha types are rejected.
	 */
	public	static BufferedImage addAlpha(BufferedImage bi) throws Exception{
		if(bi.getType() == BufferedImage.TYPE_INT_ARGB ||
				bi.getType() == BufferedImage.TYPE_INT_ARGB_PRE || bi.getType() == BufferedImage.TYPE_4BYTE_ABGR ||
				bi.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE) {throw new Exception("has already alpha channel; type:"+bi.getType()); }
		int w = bi.getWidth() ;
		int h = bi.getHeight() ;
		int type = BufferedImage.TYPE_INT_ARGB ;
		BufferedImage bia = new BufferedImage(w, h, type) ;
		Graphics2D g = bia.createGraphics();
		ImageObserver imo= null ;
		g.drawImage(bi, 0, 0, imo) ;
		g.dispose();
		return bia ;
	}


	/**
	 * Rotates the specified input image by the specified number of degrees.  Function returns a new output image containing the 
	 * rotated input image.  Output image type and model (Color and Alpha) is same as the input image, but output dimension is
	 * different.
	 *  
	 * @param image BufferedImage to rotate
	 * @param angle Degrees to rotate input image (positive to right/clock-wise, and negative to left/counter-clock-wise)
	 * @return BufferedImage image that is the result of the image rotation operation
	 */
	public static BufferedImage rotate(BufferedImage image, double angle)  {
		/*
		 * Calculate new image width and height
		 *   Create affine transformation instance with the specified degrees.
		 *   Apply affine transformation to the four corners of the input image.
		 *   Get bounding box of destination shape
		 *   Get dimensions of bounding box as new image width and height.
		 */
		int w = image.getWidth();
		int h = image.getHeight();

		// Rotating about the centre moves corners to negative coordinates. For a 100x50 image at
		// 90 degrees the corners land at (75,-25), (75,75), (25,75) and (25,-25).
		AffineTransform t = new AffineTransform();
		//	rotate at centre
		t.setToRotation(Math.toRadians(angle), w/2.0, h/2.0);

		Point[] points = new Point[]{
				new Point(0, 0),
				new Point(w, 0),
				new Point(w, h),
				new Point(0, h)
		};
		//	where are located corners rotation of image ?
		t.transform(points, 0, points, 0, points.length);

		// Point stores ints, so the transformed corners are rounded before the bounds are taken.
		// In the 100x50 example the bounds run from (25,-25) to (75,75), giving 50x100.
		Point min = new Point(points[0]);
		Point max = new Point(points[0]);
		for(int i=1, n = points.length; i < n; i++){
			Point p = points[i];
			double pX = p.getX(), pY = p.getY();
			//Update min point
			if ( pX < min.getX() ) min.setLocation( pX, min.getY());
			if ( pX > max.getX() ) max.setLocation( pX, max.getY());
			if ( pY < min.getY() ) min.setLocation( min.getX(), pY);
			if ( pY > max.getY() ) max.setLocation( max.getX(), pY);
		}
		if(DEBUG) System.out.println(" Get destination rectangle bounding box: minx="+min.getX()+"; maxx="+max.getX()+"; miny="+min.getY()+"; maxy="+max.getY());
		// The (int) cast truncates any fractional width or height.
		w = (int) (max.getX() - min.getX());
		h = (int) (max.getY() - min.getY());
		if(DEBUG) System.out.println(" Get destination dimension: w="+w+"; h="+h) ;
		
		/*
		 * We need to re-calculate the affine transformation matrix, because
		 * rotation is relative to top-left corner (0,0).
		 * We need to translate output image to be at center of the affine transform.
		 * Steps:
		 *    Translate image to top-left corner
		 *    Rotate image by specified angle
		 *    Translate image back to center of work space
		 * 
		 * Essentially: take the calculated transformation matrix SOURCE, then create
		 * new TARGET = T * SOURCE
		 *   The order of arguments of **concatenate(...)** method is significant !
		 *   T.concatenate(SOURCE) == T * SOURCE
		 *   SOURCE.concatenate(T) == SOURCE * T
		 */

		double tx = min.getX();
		double ty = min.getY();

		AffineTransform translation = new AffineTransform();
		translation.translate(-tx, -ty); 
		//	apply translation after rotation
		t.preConcatenate(translation);

		// Null hints select nearest-neighbour interpolation.
		AffineTransformOp op = new AffineTransformOp(t,null);
		//	image returned after rotation of image image 
		// A custom type (e.g. a 16-bit PNG) has no type constant, so it is built on the source's
		// colour model.
		ColorModel cm = image.getColorModel();
		BufferedImage outImage = image.getType() != BufferedImage.TYPE_CUSTOM ? new BufferedImage(w, h, image.getType() )
				: new BufferedImage(cm, cm.createCompatibleWritableRaster(w, h), cm.isAlphaPremultiplied(), null) ;
		op.filter(image, outImage);

		return outImage;
	}




	

	
	
	
	/************************************************************************
	 * MAIN APPLICATION
	 *************************************************************************/
	private class Option {
		String flag, opt;
		public Option(String flag, String opt) { this.flag = flag; this.opt = opt; }
		public String toString() { return this.flag + "=" + this.opt; }
	}

	// argument list
	private List<String> argsList = new ArrayList<String>();

	// option list
	private List<Option> optsList = new ArrayList<Option>();

	// double option list
	private List<String> doubleOptsList = new ArrayList<String>();

	/**
	 * The extension check ignores case, and ".jpeg" also maps to JPG. The returned names are
	 * format names that ImageIO.write accepts.
	 */
	public String getImageFormat(String filename) throws Exception
	{
		if(filename.toUpperCase().endsWith(".BMP")) return BMP ;
		if(filename.toUpperCase().endsWith(".PNG")) return PNG ;
		if(filename.toUpperCase().endsWith(".JPG") || filename.toUpperCase().endsWith(".JPEG")) return JPG ;
		if(filename.toUpperCase().endsWith(".GIF")) return GIF ;
		throw new Exception("unrekognized extensio:"+filename) ;
	}
	
	public void writeBufferedImage(BufferedImage im, String format, String path) throws Exception{
		  ImageIO.write(im, format, new File(path));
	}
	
	/**
	 * ImageIO.read returns null when no reader recognises the file, hence the check below.
	 */
	public Image readImage(String imagePath) throws Exception{
		Image im = null ;
		File f = new File(imagePath) ;
		if(!f.exists()) throw new Exception("image file doesn't exists:"+imagePath) ;
		im = ImageIO.read(f) ;
		System.out.println("readImage; got image:"+im);

		if(im == null) throw new Exception("can not read image") ;
		return im ;
	}

	/**
	 * A non-buffered image must be fully loaded, since getWidth(null) and getHeight(null) return
	 * -1 until its size is known.
	 */
	public static BufferedImage toBufferedImage(Image img)
	{
		if (img instanceof BufferedImage)
		{
			return (BufferedImage) img;
		}

		// Create a buffered image with transparency
		BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		// Draw the image on to the buffered image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(img, 0, 0, null);
		bGr.dispose();

		// Return the buffered image
		return bimage;
	}  


	public static final  Graphics2D getBufferedImageGraphic2d(int width, int height){
		// create an offscreen buffer to paint in
		// useful for buffering images or text to an object
		BufferedImage offscreenImage =	 new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics =			 offscreenImage.createGraphics();
		return graphics ;
	}

	/**
	 * Later occurrences of -rotate, -in or -out override earlier ones.
	 */
	private void handleParameters() throws Exception
	{
		String command = null;
		String inPath = null ;
		String outPath = null ;
		String value = null ;

		for (Option option : optsList) {
			System.out.println("test option:"+option) ;
			if (option.flag.equals("-rotate")) {
				command = option.flag ;
				value = option.opt;
			} else if (option.flag.equals("-in")) {
				inPath = option.opt ;
			} else if (option.flag.equals("-out")) {
				outPath = option.opt ;
			} 
		}

		if("-rotate".equals(command)){
			if(inPath == null) throw new Exception("missing -in argument for input path") ;
			if(outPath == null) throw new Exception("missing -out argument for output path") ;

			System.out.println("will rotate by:"+value+" degrees image at path:"+inPath+" and write it as:"+outPath) ;
			Image im = readImage(inPath) ;
			System.out.println(" got image:"+im) ;
			BufferedImage bim = toBufferedImage(im) ;
			System.out.println(" transformed into buffered image:"+bim) ;
			// Degrees, with positive values turning clockwise on screen.
			double angle = Double.parseDouble(value) ;
			BufferedImage bim2 = rotate(bim, angle) ;
			System.out.println(" image rotated:"+bim2) ;
			// The output format follows the input file's extension, not the output path's.
			String format = getImageFormat(inPath) ;
			System.out.println(" image format:"+format) ;
			writeBufferedImage(bim2, format, outPath);
			System.out.println(" image written") ;
		}

	}

	/**
	 * Returns the value of the last matching option, or null when the key is absent.
	 */
	private String optsListContainsKey(String key){
		String found = null ;
		for (Option option : optsList) {
			if(option.flag.equals(key)) found = option.opt ;
		}
		return found ;
	}

	/**
	 * Each call resets all three lists. "-x value" pairs go to optsList, "--flag" to
	 * doubleOptsList, and anything else to argsList.
	 */
	private void handleArgs(String[] args) {
		// initialize array lists
		argsList = new ArrayList<String>();
		optsList = new ArrayList<Option>();
		doubleOptsList = new ArrayList<String>();

		if(DEBUG) System.out.println("handleArgs: num of args="+args.length) ;
		for (int i = 0; i < args.length; i++) {
			if(DEBUG) System.out.println("handleArgs["+i+"]:"+args[i]) ;
			
			switch (args[i].charAt(0)) {

			case '-':
				if (args[i].length() < 2) {
					throw new IllegalArgumentException("Not a valid argument: "+ args[i]);
				}
				else if (args[i].charAt(1) == '-') {
					if (args[i].length() < 3) {
						throw new IllegalArgumentException("Not a valid argument: "+ args[i]);
					}
					// --opt
					doubleOptsList.add(args[i].substring(2, args[i].length()));
					if(DEBUG) System.out.println(" doubleOptsList add:'"+ args[i].substring(2, args[i].length())+"'");

				} else {
					// A single-dash flag always consumes the next argument as its value, even one
					// starting with '-'.
					if (args.length-1 == i) {
						throw new IllegalArgumentException("Expected arg after: " + args[i]) ;
					}
					// -opt
					optsList.add(new Option(args[i], args[i+1]));
					if(DEBUG) System.out.println(" optsList add:'"+ args[i]+"'='"+ args[i+1]+"'");
					// Skips the value just consumed.
					i++;
				}
				break;

			default:
				// arg
				argsList.add(args[i]);
				if(DEBUG) System.out.println(" argsList add:'"+ args[i]+"'");
				break;
			}
		}
		// Failures while executing the command are printed and not propagated to main.
		try {
			handleParameters() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		(new ImageUtilities()).handleArgs(args); 
	}
	
	{
		// This instance initializer runs on every construction, so the version prints before any
		// argument is handled.
		System.out.println("V:0.0.3");
	}
	
}
