/*
 * Loads an image, builds per-channel histograms and writes a PNG result for one command-line
 * action: listing histogram classes, contrast stretching through per-channel lookup tables, making
 * edges transparent, thresholding alpha, or brightening toward a target mean. doRun finds the
 * first recognised flag with parseArgs and hands the values after it to one handler. Handlers
 * share two fields: rawImage, filled by loadImageFromPath, and histogram, filled by
 * createHistogram from rawImage. loadImageFromPath must therefore run before createHistogram, and
 * createHistogram before any translator built from the field. A stretch clips a fraction of pixels
 * at each end of a channel's histogram, fills a PixelTranslator table that maps the remaining
 * range linearly onto all levels, and applies it through a StretchImageFilter; the "Bis" variants
 * take their histogram and image as parameters, so normalyseChannels can re-stretch its own
 * intermediate buffers.
 */
package zenvaLor;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import gl.graphic.image.ImageUtilities;
import gl.graphic.image.ImageWithFilling;
import gl.utilities.Util;

import gui.ImageStretchApp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.PlanarImage;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StretchApp
{
    /** log4j logger. */
    private static final Logger _log = Logger.getLogger(ImageStretchApp.class.getName());

    // version management
    private String VERSION=" V:0.56 Sample.A 07/2016";

    /** constant : nothing to do, just show help. */
    public static final int COMMAND_NONE = 0;
    /** constant : get all classes */
    public static final int COMMAND_GETCLASSES = 1;
    /** command */
    public int command = COMMAND_NONE;

    // histogramm
    private Histogram histogram;
    /**
     * Last image read by loadImageFromPath, and the source for the histogram field just above it;
     * createStretchedImage and the alpha threshold filter read pixels from here, so a later load
     * replaces the source for every following step.
     */
    private Image rawImage;

    /**
     * Besides extra console output, DEBUG makes normalyseChannels write intermediate PNGs to fixed
     * locations through saveFile, which throws if those locations cannot be written.
     */
    public boolean DEBUG=false;
    
    public StretchApp() {
    	System.out.println( "StretchApp "+VERSION );
    }

    /**
     * Run the command given by the arguments.
     * @param args : command line arguments
     * @return the exit code
     */
    public int doRun( String[] args) {

    	// Outcomes: -99 when there are no arguments, 0 when a handler returns normally, -9 when no
    	// known flag is present, -1 when any exception escapes a handler.
    	int exit_code=-99; 
    	
    	if ( DEBUG ) System.out.println( " args length:"+args.length );
    	
    	try {
    		// The usage text lists three commands, but five flags are tried below.
    		if ( args.length == 0 )
    		{
    			System.out.println( "syntax StrechApp args\n  where args are:\n  "+
    					"-getClasses image [r][g][b]: return the histogram classes for the given color"+
    					"  -stretch imageSrc imageDest coef [classes values ',' separated]: strech using coeficient and classes limits"+
    					"  -transparent imageSrc imageDest 0xff000000: make image with border transparent" );
    			exit_code=-99;
    		}
    		else {
    			// try command getClasses. We search parsed arg
    			ArrayList res=this.parseArgs( args, "-getClasses" );
    			// Flags are tried in a fixed order (getClasses, stretch, transparent,
    			// thresholdAlpha, autoBrighten), and each later attempt runs only while res is
    			// still null, so when several flags are given only the first in this order runs. A
    			// flag with no values yields an empty list, not null; its handler then throws on
    			// the missing arguments, which gives -1.
    			if ( res != null ) {
    				System.out.println( " getClasses param used:" );
    				for ( int i=0; i<res.size(); i++ ) System.out.println("  getClasses arguments["+i+"]:"+res.get(i) );
    				// getClasses returns its class limits joined by commas, printed here as the
    				// command's result.
    				System.out.println( "result:"+this.getClasses( res ) );
    				exit_code=0;
    			}
    			// try command stretch. We search parsed arg
    			if ( res == null ) {
    				res=this.parseArgs( args, "-stretch" );
    				if ( res != null ) {
    					System.out.println( " stretch param used:" );
    					for ( int i=0; i<res.size(); i++ ) System.out.println("  stretch arguments["+i+"]:"+res.get(i) );
    					this.doStretch( res );
    					exit_code=0;
    				}
    			}
    			// try command transparent. We search parsed arg
    			if ( res == null ) {
    				res=this.parseArgs( args, "-transparent" );
    				if ( res != null ) {
    					System.out.println( " transparent param used:" );
    					for ( int i=0; i<res.size(); i++ ) System.out.println("  transparent arguments["+i+"]:"+res.get(i) );
    					this.doTransparent( res );
    					exit_code=0;
    				}
    			}
    			// try command thresholdAlpha. We search parsed arg
    			if ( res == null ) {
    				res=this.parseArgs( args, "-thresholdAlpha" );
    				if ( res != null ) {
    					System.out.println( " thresholdAlpha param used:" );
    					for ( int i=0; i<res.size(); i++ ) System.out.println("  thresholdAlpha arguments["+i+"]:"+res.get(i) );
    					this.doThresholdAlpha( res );
    					exit_code=0;
    				}
    			}
    			// try command autoBrighten. We search parsed arg
    			if ( res == null ) {
    				res=this.parseArgs( args, "-autoBrighten" );
    				if ( res != null ) {
    					System.out.println( " autoBrighten param used:" );
    					for ( int i=0; i<res.size(); i++ ) System.out.println("  autoBrighten arguments["+i+"]:"+res.get(i) );
    					this.doAutoBrighten( res );
    					exit_code=0;
    				}
    			}
    	    	// Reached with res null only when none of the five flags appears, for example when
    	    	// the only flag is misspelled.
    	    	if ( res == null ) {
    	    		exit_code=-9;
    	    	}

    		}
    	} catch ( Exception e ) {
        	// The handlers print and rethrow their own exceptions, and saveFile does too, so one
        	// failure can print its stack trace more than once.
        	e.printStackTrace() ;
        	exit_code=-1;
    	}
    	
    	return exit_code;
    }

    /**
     * Returns null when flag s is absent. Otherwise it returns the arguments after it up to the
     * next one starting with '-', which is an empty list when s is the last argument. The flag may
     * sit anywhere in args.
     */
    private ArrayList parseArgs( String args[], String s ) {
    	
    	if ( DEBUG ) System.out.println( "test args["+args.length+"] vs:"+s );
    	boolean found=false;
    	boolean inArg=false;
    	ArrayList res = new ArrayList();
    	// Trace for {"-stretch","in.png","out.png","0.05"} with s "-stretch": index 0 sets inArg,
    	// indexes 1 to 3 are added, giving [in.png, out.png, 0.05]. A value beginning with '-',
    	// such as a negative number, ends the list. If s appears twice, the values after both
    	// occurrences go into the same list.
    	for ( int i=0; i<args.length; i++ ) {
    		
    		if ( DEBUG ) System.out.println( "test arg["+i+"]:"+args[i] );
    		// The add test runs before the match test, so it uses inArg as left by the previous
    		// element, and the flag itself is never added.
    		if ( inArg == true && !args[i].startsWith( "-" ) ) {
    			System.out.println( " in arg" );
    			res.add( args[i] );
    		}

    		if ( args[i].equals( s ) ) {
    			if ( DEBUG ) System.out.println( " detect in arg" );
    			inArg=true;
    			found=true;
    		}
    		
    		// Excluding s keeps the flag from closing its own list on the same element.
    		if ( inArg && args[i].startsWith( "-" ) && !args[i].equals( s ) ) {
    			if ( DEBUG ) System.out.println( " out of  arg" );
    			inArg=false;
    		}
    	}
    	if ( found ) return res;
    	else
    		return null;

    }

    /**
     * Do auto brighten on given image.
     *
     * @param args ArrayList
     * @return Image : the imagefile
     */
    private Image doAutoBrighten( ArrayList args ) throws Exception
    {
    	BufferedImage destImage= null;
    	try {
	    	// Exactly three values: source path, destination path and target mean.
	    	if ( args.size() != 3 ) throw new Exception( "invalid arguments length; need 3" );
	    	String path=(String)args.get( 0 );
	    	String dest=(String)args.get( 1 );
	    	String targetMean=(String)args.get( 2 );

	        this.loadImageFromPath( path );
	        System.out.println( " source image loaded:"+this.rawImage );

	        // Replaces the histogram field for this image; buildStatistics must run before getMean
	        // is read below.
	        this.createHistogram( this.rawImage );
	        System.out.println( " histogram created" );

	        this.histogram.buildStatistics();
	        System.out.println( " statistics created" );
	        System.out.println( " colormap size:"+this.histogram.getColorMapSize() );
	        System.out.println( " color representation:"+this.histogram.getColorRepresentation() );
	        double mean=0.0;
		    for ( int i=0; i<this.histogram.getColorRepresentation(); i++ )
		    {
		    	mean += this.histogram.getMean( i );
		    	System.out.println( "############### mean["+i+"]:"+this.histogram.getMean( i ) );
		    }
		    // The average of the channel means, e.g. channel means 90, 80 and 94 give 88. The
		    // ratio below is targetMean over this average, e.g. 110 / 88 = 1.25. targetMean must
		    // parse as an int, and an average of 0 gives an infinite float ratio.
		    mean = mean /this.histogram.getColorRepresentation();
	        System.out.println( "############### average mean ="+mean );
	        
	        // compute
	        // source brightness ~ mean
	        // dest  brightness ~ targetMean
	        float brightenRatio=((float)Integer.parseInt( targetMean ))/((float)mean);

	        // parameters
	        float[] vf= new float[ 4 ]; vf[ 0 ]=brightenRatio; vf[ 1 ]=brightenRatio; vf[ 2 ]=brightenRatio; vf[ 3 ]=100;
	        float[] v1f= new float[ 4 ]; v1f[ 0 ]=0; v1f[ 1 ]=0; v1f[ 2 ]=0; v1f[ 3 ]=0;

	        // get image as buffered
	        BufferedImage filteredImage=ImageUtilities.toBufferedImage( this.rawImage );

	        // do the brighten
	        BufferedImage changedImage=ImageUtilities.brightenImage( filteredImage, vf, v1f );

	        // Written as PNG by saveFile whatever the extension of dest.
	        this.saveFile( changedImage, dest );
	        System.out.println( " dest image saved at path:"+dest );

    	} catch ( Exception e ) {
        	e.printStackTrace() ;
        	throw e;
    	}

        return destImage;
    	    	
    }

    /**
     * Make the image border transparent
     * - get the color map and find the border color.
     *
     * @param args ArrayList
     * @return Image : the imagefile
     */
    private Image doTransparent( ArrayList args ) throws Exception
    {
    	BufferedImage destImage= null;
    	try {
	    	// Exactly three values: source path, destination path and a colour in the form
	    	// 0xaarrggbb.
	    	if ( args.size() != 3 ) throw new Exception( "invalid arguments length; need 3" );
	    	String path=(String)args.get( 0 );
	    	String dest=(String)args.get( 1 );
	    	String colorS=(String)args.get( 2 );
	    	
	    	// The colour is parsed before the image is loaded, so a malformed colour fails without
	    	// reading the file.
	    	Color color=this.hex2ArgbColor( colorS );

	        this.loadImageFromPath( path );
	        System.out.println( " source image loaded:"+this.rawImage );

	        BufferedImage image1 = ImageUtilities.toBufferedImage( rawImage );

	        ImageWithFilling im = new ImageWithFilling( image1, 2 );
	        // analyse receives the colour as a packed ARGB int from Color.getRGB; for 0xff000000
	        // that is opaque black.
	        im.analyse( color.getRGB() );
	        
	        destImage = im.changeNotEdgeColor( Color.black, Color.black, null, false );
	        System.out.println( " dest image created:"+destImage );

	        // The result of changeNotEdgeColor is redrawn into a TYPE_INT_ARGB buffer, so the
	        // saved PNG carries an alpha channel whatever image type that result had.
	        int w=destImage.getWidth( null );
	        int h=destImage.getHeight( null );
	        BufferedImage buffImg = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
	        Graphics2D g2 = buffImg.createGraphics();
	        g2.drawImage( destImage, null, null );
	        g2.dispose();
	        
	        System.out.println( " dest image size w:"+w+"; h:"+h );
	        this.saveFile( buffImg, dest );
	        System.out.println( " dest image saved at path:"+dest );

    	} catch ( Exception e ) {
        	e.printStackTrace() ;
        	throw e;
    	}

        return destImage;
    }

    /**
     * Threshold the alpha channel of the image.
     *
     * @param args ArrayList of :
     *  path        path from where load image
     *  dest        dest file where to store
     *  limit       minimum alpha value for the threshold
     *  maxAlpha    optional max alpha value (default 255)
     * @return Image : the imagefile
     */
    private Image doThresholdAlpha( ArrayList args ) throws Exception
    {
    	BufferedImage destImage= null;
    	try {
	    	// Three or four values: source path, destination path, alpha limit and an optional
	    	// maximum alpha.
	    	if ( args.size() < 3 || args.size() > 4 ) throw new Exception( "invalid arguments length; need 3 or 4" );
	    	String path=(String)args.get( 0 );
	    	String dest=(String)args.get( 1 );
	    	String limit=(String)args.get( 2 );
	    	String maxAlpha="255";
	    	// The default maximum and the limit are parsed before any file access, so a
	    	// non-integer limit fails before the image is read.
	    	int maxAlphaI=Integer.parseInt( maxAlpha );
	    	int li=Integer.parseInt( limit );
	    	
	    	// With [in, out, 1, 175], li is 1 and maxAlphaI is 175; with only three values
	    	// maxAlphaI stays 255.
	    	if ( args.size() > 3 ) {
		    	maxAlpha=(String)args.get( 3 );
		    	maxAlphaI=Integer.parseInt( maxAlpha );
		    	System.out.println( "\nwill threshold image alpha with limit="+li+" and set max alpha="+maxAlphaI );
	    	} else
		    	System.out.println( "\nwill threshold image alpha with limit="+li );
	    	
	        this.loadImageFromPath( path );
	        System.out.println( " image loaded:"+this.rawImage );

	        // Here the histogram is used only for its colour model, which seeds the
	        // PixelTranslator; no statistics are built for this command.
	        this.createHistogram( this.rawImage );

	        PixelTranslator apixeltranslator = new PixelTranslator( histogram.getColorModel() );
	        StretchImageFilterWithAlpha filter = new StretchImageFilterWithAlpha( apixeltranslator );
	        // All threshold settings and the default table are set on the filter before it is
	        // attached to a FilteredImageSource.
	        filter.setThresholdAlpha( true );
	        filter.setThresholdAlphaMinValue( li );
	        filter.setAlphaMaxValue( maxAlphaI );
	        filter.setDefaultLut();
	        // The filter reads rawImage's producer. drawImage below copies the filtered pixels
	        // into an ARGB buffer that ImageIO can write.
	        ImageProducer prod = new FilteredImageSource( rawImage.getSource(), filter );
	        Image filteredImage = Toolkit.getDefaultToolkit().createImage( prod );
	        System.out.println( " filtered image done:"+filteredImage );

	        int w=filteredImage.getWidth( null );
	        int h=filteredImage.getHeight( null );
	        destImage = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
	        Graphics2D g2 = destImage.createGraphics();
	        g2.drawImage( filteredImage, null, null );
	        g2.dispose();
	        
	        System.out.println( " dest image done:"+destImage );
	        
	        System.out.println( " dest image size w:"+w+"; h:"+h );
	        this.saveFile( destImage, dest );
	        System.out.println( " dest image saved at path:"+dest );

    	} catch ( Exception e ) {
        	e.printStackTrace() ;
        	throw e;
    	}

        return destImage;
    }

    /**
     * 
     *
     * @param args ArrayList of :
     *  path        path from where load image
     *  dest        dest file where to store
     * 	coef        strech coefficient
     *  classesR	for each color, limit of histograms classes to be used to compute lut
     *  classesG
     *  classesB
     * @return Image : the imagefile
     * @throws Exception 
     */
    private Image doStretch( ArrayList args ) throws Exception
    {
		Image destImage=null;

    		// get arguments
	    	String path=(String)args.get( 0 );
	    	String dest=(String)args.get( 1 );
	    	// coef must parse as a float, e.g. 0.05. Fewer than three values throw from these get
	    	// calls.
	    	float coef=Float.parseFloat( (String)args.get( 2 ) );
	    	// A class string left null marks a channel with no class list; the matching interval
	    	// below is then null and that channel's table is not filled.
	    	String classesR=null;
	    	String classesG=null;
	    	String classesB=null;
	        System.out.println( " destination path:"+dest );
	        
	    	// The argument count selects the mode: 3 runs normalyseChannels over the whole
	    	// colormap, 4 builds red only, 5 red and green, and 6 or more take a class list per
	    	// channel.
	    	if ( args.size() > 5) {
	    		classesR=(String)args.get( 3 );
	    		classesG=(String)args.get( 4 );
	    		classesB=(String)args.get( 5 );
	    	} else if ( args.size() > 4) {
	    		classesR=(String)args.get( 3 );
	    		classesG=(String)args.get( 4 );
	    	} else if ( args.size() > 3) {
	    		classesR=(String)args.get( 3 );
	    	} else if ( args.size() < 2 ) {
	    		throw new Exception( "invalid arguments length; need minimum 2" );
	    	}

	    	if ( args.size() > 3)
	    	System.out.println( " doStretch on image at path:"+path+"; coef="+coef+"; classes R:"+classesR+"; classes G:"+classesG+"; classes B:"+classesB );
	    	else
		    	System.out.println( " doStretch on image at srcPath:"+path+"; dest="+dest+" using defaults" );

    	// load source
        this.loadImageFromPath( path );
        System.out.println( " source image loaded:"+this.rawImage );
        // Prints the loaded image and its size; a null image prints only its reference.
        this.showImageInfo( rawImage );

        // create histogram
        this.createHistogram( this.rawImage );

        // default
        PixelTranslator pxt=null;
        // Spans the whole colour map, e.g. 0 to 255 for 256 entries; only the three-value path
        // uses it.
        Interval interval = new Interval( 0, this.histogram.getColorMapSize()-1 );

    	// setup params
    	BufferedImage buffImg=null;
    	// With three values, normalyseChannels returns a finished buffer, so pxt stays null and
    	// the buffImg != null branch below saves that buffer.
    	if ( args.size() == 3 ) {
    		if ( DEBUG ) System.out.println( "\n\n create 0 the pixel translator for coef:"+coef+" and interval:"+interval.toString() );
	    	buffImg=this.normalyseChannels( this.rawImage, coef, interval );
    	} else if ( args.size() > 5 ) {
        	// Each class list collapses to its first and last limits, e.g. "12,40,200" gives
        	// 12..200; getPixelTranslatorForStrech then clips these inward by coef.
        	Interval intervalR = classesToInterval( classesR );
        	Interval intervalG = classesToInterval( classesG );
        	Interval intervalB = classesToInterval( classesB );
    		if ( DEBUG ) System.out.println( "\n\n create 1 the pixel translator for coef:"+coef+" and intervalR:"+intervalR.toString()+"; intervalG:"+intervalG.toString()+"; intervalB:"+intervalB.toString() );
    		// A null shared interval makes getPixelTranslatorForStrech use the per-channel
    		// intervals instead.
    		pxt=this.getPixelTranslatorForStrech( coef, null, intervalR, intervalG, intervalB );
    	} else if ( args.size() == 5 ) {
    		Interval intervalR = classesToInterval( classesR );
    		Interval intervalG = classesToInterval( classesG );
    		if ( DEBUG ) System.out.println( "\n\n create 2 the pixel translator for coef:"+coef+" and interval:"+interval.toString() );
    		// Only the red and green tables are filled on this path.
    		pxt=this.getPixelTranslatorForStrech( coef, null, intervalR, intervalG, null );
    	} else if ( args.size() == 4 ) {
    		Interval intervalR = classesToInterval( classesR );
    		if ( DEBUG ) System.out.println( " create 3 the pixel translator for coef:"+coef+" and interval:"+interval.toString() );
    		// Only the red table is filled on this path.
    		pxt=this.getPixelTranslatorForStrech( coef, null, intervalR, null, null );
    	}

    	System.out.println( " pixel translator :"+pxt );
    	if ( DEBUG ) if ( pxt != null ) System.out.println( " pixel translator lut:\n"+pxt.getLutInfo() );

    	if ( buffImg != null ) {
            int w=buffImg.getWidth( null );
            int h=buffImg.getHeight( null );
            System.out.println( " dest image size w:"+w+"; h:"+h );
            this.saveFile( buffImg, dest );
            System.out.println( " dest image saved at path:"+dest );
    	} else {
	        // Filters rawImage, not buffImg, through pxt. Each argument count that reaches this
	        // branch (4, 5, or 6 and more) has assigned pxt above.
	        destImage = createStretchedImage( pxt );
	        System.out.println( " dest image created:"+destImage );
	        System.out.println( " using lut:\n"+pxt.getLutInfo() );
	
	        int w=destImage.getWidth( null );
	        int h=destImage.getHeight( null );
	        // Redrawing into TYPE_INT_ARGB turns the Toolkit image into a BufferedImage that
	        // ImageIO can write.
	        buffImg = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
	        Graphics2D g2 = buffImg.createGraphics();
	        g2.drawImage( destImage, null, null );
	        g2.dispose();
	        
	        System.out.println( " dest image size w:"+w+"; h:"+h );
	        this.saveFile( buffImg, dest );
	        System.out.println( " dest image saved at path:"+dest );
    	}
    	        
        // Both branches return the buffer that was saved.
        return buffImg;
    }

    /**
     * The interval from the first to the last limit of a ',' separated class list.
     */
    private Interval classesToInterval( String classes ) {
    	// "12,40,200" gives Interval(12, 200), and a single "50" gives Interval(50, 50); a
    	// non-numeric first or last token throws NumberFormatException, while middle tokens are
    	// never parsed.
    	String[] toks=classes.split( "," );
    	return new Interval( Integer.parseInt( toks[ 0 ] ), Integer.parseInt( toks[ toks.length-1 ] ) );
    }

    /**
     * Always writes PNG, whatever the extension of path. ImageIO.write returns false when no
     * writer matches. Failures are printed, logged and rethrown, so the command reports them.
     */
    private void saveFile( BufferedImage bim, String path ) throws Exception {
    	try {
	        boolean ok = ImageIO.write( bim, "png", new File( path ) );
	        if ( !ok ) throw new Exception( "Error saving image..." );
    	} catch ( Exception e ) {
        	e.printStackTrace() ;
        	_log.error( "Save as error:"+e.toString()+"\n"+Util.getStackTrace( e ) );
        	throw e;
    	}

    }

    /**
     * Like createStretchedImage, but filters any given image instead of rawImage, which lets
     * normalyseChannels re-stretch its own buffers. The filter runs when the returned image's
     * producer delivers pixels, as when it is drawn.
     */
    private final Image createStretchedImageBis( PixelTranslator pixeltranslator, Image im )
    {
    	_log.debug( "createStretchedImageBis" );
        Image im2 = Toolkit.getDefaultToolkit().createImage( new FilteredImageSource( im.getSource(), new StretchImageFilter( pixeltranslator ) ) );
    	_log.debug( "createStretchedImageBis done" );

        return im2;
    }

    /**
     * Always filters rawImage, so loadImageFromPath must have run for the current command.
     */
    private final Image createStretchedImage( PixelTranslator pixeltranslator )
    {
    	_log.debug( "createStretchedImage" );
        Image im = Toolkit.getDefaultToolkit().createImage( new FilteredImageSource( this.rawImage.getSource(), new StretchImageFilter( pixeltranslator ) ) );
    	_log.debug( "createStretchedImage done" );

        return im;
    }

    /**
     * Builds one table per channel of anHist: each channel's interval is first clipped inward by
     * stretchLevel, then mapped onto the full range and scaled by that channel's coefficient.
     * Coefficients 1, 1, 1 give a plain stretch; normalyseChannels lowers one of them to pull down
     * a channel.
     */
    private final PixelTranslator getPixelTranslatorForStrechBis( Histogram anHist, double stretchLevel, Interval interv, float coefRed, float coefGreen, float coefBlue )
    {
    	_log.debug( "getPixelTranslatorForStrechBis: d:"+stretchLevel+"; interval default:"+interv );
        PixelTranslator pixeltranslator = new PixelTranslator( anHist.getColorModel() );

        pixeltranslator.setUsedStrechLevel( stretchLevel );

        // loop each color components: 
        for ( int channel=0; channel<anHist.getColorRepresentation(); channel++ ) {
        	_log.debug( "  getPixelTranslatorForStrechBis: for channel["+channel+"]; default interval="+interv );
        	
        	// Both steps use anHist rather than the histogram field, so this works on histograms
        	// of intermediate images.
        	Interval interval = getStretchedIntervalInChannelBis( anHist, channel, stretchLevel, interv );
        	
        	this.computeChannelTranslatorBis( anHist, channel, pixeltranslator, interval, coefRed, coefGreen, coefBlue );
        
        }
        return pixeltranslator;
    }

    /**
     * With a non-null interv, every channel is clipped from that same interval. With a null
     * interv, intervR is required and clipped for red, while green and blue are built only when
     * their intervals are given. d is the fraction of the interval's pixel count clipped at each
     * end.
     */
    private final PixelTranslator getPixelTranslatorForStrech( double d, Interval interv, Interval intervR, Interval intervG, Interval intervB )
    {
    	_log.debug( "getPixelTranslatorForStrech: d:"+d+"; interval default:"+interv );
    	if ( intervR != null ) _log.debug( "getPixelTranslatorForStrech: interval red:"+intervR );
    	if ( intervG != null ) _log.debug( "getPixelTranslatorForStrech: interval green:"+intervG );
    	if ( intervB != null ) _log.debug( "getPixelTranslatorForStrech: interval blue:"+intervB );
        // The translator takes the histogram field's colour model, so createHistogram must have
        // run for the current image.
        PixelTranslator pixeltranslator = new PixelTranslator( this.histogram.getColorModel() );

        pixeltranslator.setUsedStrechLevel( d );

        Interval interval = null;
        
        if ( interv != null ) {
	        // loop each color components: 
	        for ( int channel=0; channel<histogram.getColorRepresentation(); channel++ ) {
	        	
	        	_log.debug( "  getPixelTranslatorForStrech: for channel["+channel+"]; default interval="+interv );
	            interval = getStretchedIntervalInChannel( channel, d, interv );

	            this.computeChannelTranslator( channel, pixeltranslator, interval );
	        
	        }
        } else {
        	
            // In this mode red is always built, so intervR must not be null.
            interval = getStretchedIntervalInChannel( 0, d, intervR );
        	_log.debug( "  getPixelTranslatorForStrech: for channel[0]; interval red="+intervR );
            this.computeChannelTranslator( 0, pixeltranslator, interval );

            if ( intervG != null ) {
	            interval = getStretchedIntervalInChannel( 1, d, intervG );
	        	_log.debug( "  getPixelTranslatorForStrech: for channel[1]; interval red="+intervG );
	            // Green built by computeChannelTranslator is also scaled by its fixed 0.75 factor.
	            this.computeChannelTranslator( 1, pixeltranslator, interval );
            }

            if ( intervB != null ) {
	            interval = getStretchedIntervalInChannel( 2, d, intervB );
	        	_log.debug( "  getPixelTranslatorForStrech: for channel[2]; interval red="+intervB );
	            this.computeChannelTranslator( 2, pixeltranslator, interval );
            }
        }

        return pixeltranslator;
    }

    /**
     * Fills one channel's table: levels at or below interval.start map to 0, levels at or above
     * stop map to the top level, and levels in between map linearly, scaled by that channel's
     * coefficient and capped at the top. A channel other than 0 to 2 throws inside the try; the
     * exception is caught and printed, so that channel gets only its used interval.
     */
    private final void computeChannelTranslatorBis( Histogram anHist, int channel, PixelTranslator pixeltranslator, Interval interval, float redCoef, float greenCoef, float blueCoef ) {
    	
    	_log.debug( "computeChannelTranslator: channel:"+channel+"; pixeltranslator="+pixeltranslator+ "; interval="+interval );
    	
    	_log.debug( "computeChannelTranslator: pixeltranslator src"+pixeltranslator.getShortInfo() );
        // interval
        int dist = interval.range();
        // A zero range would divide by zero in the integer expression below, so it is raised to 1.
        // When start equals stop, every level is either at or below start or at or above stop, so
        // the linear branch is not taken anyway.
        if ( dist == 0 ) {
            System.err.println( "warning: set minumum dist from 0 to 1" );
            dist=1;
        }
        
    	// The interval is recorded on the translator before the table is filled, even when filling
    	// then fails.
    	pixeltranslator.setUsedInterval( channel, interval );
    	
        try {
            
            float reduceCoef = 1.0f;
            switch( channel ) {
            case 0 :
            	reduceCoef=redCoef;
            	break;
            case 1 :
            	reduceCoef=greenCoef;
            	break;
            case 2 :
            	reduceCoef=blueCoef;
            	break;
            default:
            	throw new Exception( "invalid channel to be reduced:"+channel );
            }
        		
            for ( int k=0; k<anHist.getColorMapSize(); k++ )
                if ( k <= interval.start ) {
                    pixeltranslator.setValue( channel, k, 0 );
                	_log.debug( "   lut["+channel+"]["+k+"]=0" );
                } else if ( k >= interval.stop ) {
                    // The top entries are not scaled by reduceCoef; only the linear middle entries
                    // are.
                    pixeltranslator.setValue( channel, k, anHist.getColorMapSize() -1 );
                	_log.debug( "   lut["+channel+"]["+k+"]="+( anHist.getColorMapSize() -1 ) );
                } else {
                    // The product and division run in int before widening to double, so the result
                    // is truncated. E.g. 256 levels, start 20, dist 200, k 120: 255*100/200 = 127;
                    // a coefficient of 0.99 then gives 125.73, stored as 125.
                    double v = ( anHist.getColorMapSize() -1 )*( k - interval.start )/dist;
                    v *= reduceCoef;
                    // The cap only matters when a coefficient above 1 is passed.
                    if ( v > anHist.getColorMapSize() -1 ) v= anHist.getColorMapSize() -1;
                    pixeltranslator.setValue( channel, k, (int)( v ) );
                	_log.debug( "   lut["+channel+"]["+k+"]="+v );
                }
            
        } catch (Exception e) {
        	System.err.println( "Error:"+e.getMessage() );
			e.printStackTrace();
		}
    }
    
    /**
     * Same mapping as computeChannelTranslatorBis but without per-call coefficients: channel 1 is
     * scaled by a fixed factor, including its top entries, and the other channels get the plain
     * linear map. Levels are taken from the histogram field.
     */
    private final void computeChannelTranslator( int channel, PixelTranslator pixeltranslator, Interval interval )
    {
    	_log.debug( "computeChannelTranslator: channel:"+channel+"; pixeltranslator="+pixeltranslator+ "; interval="+interval );
    	_log.debug( "computeChannelTranslator: pixeltranslator src"+pixeltranslator.getShortInfo() );
        // interval
        int dist = interval.range();
        if ( dist == 0 ) {
            System.err.println( "warning: set minumum dist from 0 to 1" );
            dist=1;
        }
        // Fixed scale applied only to channel 1.
        float greanCoef=0.75f;
        
        pixeltranslator.setUsedInterval( channel, interval );
    	
        try {

            if ( channel == 1 ) {
        	    for ( int k=0; k<this.histogram.getColorMapSize(); k++ )
        	        if ( k <= interval.start ) {
        	            pixeltranslator.setValue( channel, k, 0 );
        	        	_log.debug( "   lut["+channel+"]["+k+"]=0" );
        	        } else if ( k >= interval.stop ) {
        	            // With 256 levels the top green entries get (int)(255*0.75) = 191 instead
        	            // of 255.
        	            pixeltranslator.setValue( channel, k, (int) ( ( this.histogram.getColorMapSize() -1 )*greanCoef ) );
        	        	_log.debug( "   lut["+channel+"]["+k+"]="+( this.histogram.getColorMapSize() -1 ) );
        	        } else {
        	            // E.g. start 20, dist 200, k 120: the int part gives 127, times 0.75 gives
        	            // 95.25, stored as 95.
        	            double v = ( this.histogram.getColorMapSize() -1 )*( k - interval.start )/dist;
        	            v = v * greanCoef;
        	            pixeltranslator.setValue( channel, k, (int)( v ) );
        	        	_log.debug( "   lut["+channel+"]["+k+"]="+v );
        	        }
            } else {
                // loop each channel element
        	    for ( int k=0; k<this.histogram.getColorMapSize(); k++ )
        	        if ( k <= interval.start ) {
        	            pixeltranslator.setValue( channel, k, 0 );
        	        	_log.debug( "   lut["+channel+"]["+k+"]=0" );
        	        } else if ( k >= interval.stop ) {
        	            pixeltranslator.setValue( channel, k, this.histogram.getColorMapSize() -1 );
        	        	_log.debug( "   lut["+channel+"]["+k+"]="+( this.histogram.getColorMapSize() -1 ) );
        	        } else {
        	            // The same example stores 127 for the other channels.
        	            double v = ( this.histogram.getColorMapSize() -1 )*( k - interval.start )/dist;
        	            pixeltranslator.setValue( channel, k, (int)( v ) );
        	        	_log.debug( "   lut["+channel+"]["+k+"]="+v );
        	        }
            }
        	
        } catch (Exception e) {
        	System.err.println( "Error:"+e.getMessage() );
			e.printStackTrace();
		}
        return;
    }


    /**
     * Clips interval inward for one channel of anHist. limit is stretchlevel times the pixel count
     * anHist reports for the channel over interval. start moves to the first level where the count
     * summed from the bottom reaches limit, and stop to the first level where the count summed
     * from the top reaches it. E.g. 10000 pixels at 0.05 give a limit of 500; if levels 0 to 9
     * each hold 60, the sum is 480 at level 7 and 540 at level 8, so start becomes 8.
     */
    private final Interval getStretchedIntervalInChannelBis( Histogram anHist, int channel, double stretchlevel, Interval interval )
    {
        // A limit of 0 stops both searches at their first level, leaving start and stop where they
        // began. A bound whose search never reaches limit keeps its starting value.
        int limit = (int)( stretchlevel*anHist.getNumberOfPixels( channel, interval ) );
        
    	_log.debug( "getStretchedIntervalInChannelBis["+channel+"]; d="+stretchlevel+"; interval="+interval+"; limit="+limit );
    	_log.info( "\n\nbuild Stretched interval in channelBis["+channel+"]: interval="+interval+"; limit="+limit );
        Interval interval1 = new Interval( interval );
        int sum = 0;

        for ( int i=interval.start; i<=interval.stop; i++ ) {
        	int num = anHist.getNumPixelsAtColor( channel, i );
        	sum += num;
        	_log.info( "  getStretchedIntervalInChannel up["+channel+"] num["+i+"]="+num+"; sum="+sum );
            if ( sum >= limit ) {
                interval1.start = i;
            	_log.debug( "  getStretchedIntervalInChannel up["+channel+"] result: interval1.start at:"+i );
            	_log.info( "\n  result: interval1 start at:"+i );
                break;
            }
        }

        // The sum is reset so the top-down search counts on its own, independently of the first
        // pass.
        sum = 0;
        for ( int i=interval.stop; i>=interval.start; i-- ) {
        	int num = anHist.getNumPixelsAtColor( channel, i );
        	sum += num;
        	_log.info( "  getStretchedIntervalInChannel down["+channel+"] num["+i+"]="+num+"; sum="+sum );
            if ( sum >= limit ) {
                interval1.stop = i;
            	_log.debug( " getStretchedIntervalInChannel down["+channel+"] result: interval1.stop at:"+i );
            	_log.info( "\n  result: interval1 stop at:"+i );
                break;
            }
        }

        return interval1;
    }

    /**
     * Same clipping as getStretchedIntervalInChannelBis but over the histogram field, which must
     * already be built. E.g. d 0.01 over 20000 pixels gives a limit of 200.
     */
    private final Interval getStretchedIntervalInChannel( int channel, double d, Interval interval )
    {
        int limit = (int)( d*histogram.getNumberOfPixels( channel, interval ) );
        	_log.debug( "getStretchedIntervalInChannel["+channel+"]; d="+d+"; interval="+interval+"; limit="+limit );
        	_log.info( "\n\nbuild Stretched interval in channel["+channel+"]: interval="+interval+"; limit="+limit );
        Interval interval1 = new Interval( interval );
        int k = 0;

        for ( int i=interval.start; i<=interval.stop; i++ ) {
            k += histogram.getNumPixelsAtColor( channel, i );
            if ( k >= limit ) {
                interval1.start = i;
            	_log.debug( "  getStretchedIntervalInChannel["+channel+"] result: interval1.start at:"+i );
            	_log.info( "\n  result: interval1 start at:"+i );
                break;
            }
        }

        // Reset so the downward sum starts from the top bin alone.
        k = 0;
        for ( int i=interval.stop; i>=interval.start; i-- ) {
            k += histogram.getNumPixelsAtColor( channel, i );
            if ( k >= limit ) {
                interval1.stop = i;
            	_log.debug( " getStretchedIntervalInChannel["+channel+"] result: interval1.stop at:"+i );
            	_log.info( "\n  result: interval1 stop at:"+i );
                break;
            }
        }

        return interval1;
    }
    
    /**
     * Takes an image path and a channel index, which must parse as an int, and returns the class
     * limits from getAllClassInChannel2 joined by commas, e.g. {0, 64, 128} becomes "0,64,128"; an
     * empty array gives an empty string.
     */
    private String getClasses( ArrayList args ) throws Exception
    {
    	String res=new String();

    	String path=(String)args.get( 0 );
    	String color=(String)args.get( 1 );
    	int intColor=Integer.parseInt( color );

        System.out.println( "\n do getClasses on image:"+path+"  for color:"+intColor );
    	this.loadImageFromPath( path );
    	
    	this.createHistogram( this.rawImage );

    	this.histogram.getAllClassInChannel2( intColor );
    	
    	int[] classes = this.histogram.getAllClassInChannel2( intColor );
        System.out.println( " num of classes found:"+classes.length );

    	for ( int i=0; i<classes.length; i++ ) {
    		// A comma is added only before the second and later entries.
    		if ( res.length() > 0 ) res=res+",";
    		res=res+classes[ i ];
    	}
        System.out.println( " classes found:"+res );

    	return res;
    }
    
    /**
     * Throws a message-bearing Exception if the path is missing, a directory or unreadable, before
     * any decoding. Extension tests ignore case.
     */
    private void loadImageFromPath( String path )
            throws Exception
    {
    	_log.info( "loadImageFromPath:"+path );
        // basic test of filname
        File f = new File( path );
        if ( !f.exists() ) throw new Exception( "File does not exists" );
        if ( f.isDirectory() ) throw new Exception( "File is not image but directory" );
        if ( !f.canRead() ) throw new Exception( "File can not be read" );

        // For .tif and .tiff files the metadata dump only informs; any failure there is printed
        // and loading continues.
        if ( path.toLowerCase().endsWith( ".tiff" ) || path.toLowerCase().endsWith( ".tif" ) ) {
            try {
            	if ( DEBUG ) System.out.println( " Reading TIFF document:" );
                this.readTiffDocumentPage( f, 0 );
            } catch ( Exception e ) {
                System.err.println( "Error getting tiff metadata:"+e.toString() );
            }
        }

        BufferedImage bi = null;
        // Only ".tif" goes through the JAI decoder; ".tiff" and every other name go to
        // ImageIO.read.
        if ( path.toLowerCase().endsWith( ".tif" ) ) {
        	System.out.println( " tif loadImage" );
            FileInputStream in = new FileInputStream( path );
            FileChannel channel = in.getChannel();
            // The buffer is sized to the whole file, and its backing array is handed to
            // loadTiffData.
            ByteBuffer buffer = ByteBuffer.allocate( (int) channel.size() );
            channel.read( buffer );
            bi = loadTiffData( buffer.array() );
            _log.debug( "image properties:"+bi );
            this.rawImage = bi;
            System.out.println( "  raw image:"+this.rawImage );
        } else {
        	System.out.println( " normal loadImage" );
            // ImageIO.read returns null when no installed reader handles the file, which leaves
            // rawImage null for the caller.
            bi = ImageIO.read( f );
            this.rawImage = bi;
            System.out.println( "  raw image:"+this.rawImage );
        }
    }

    /**
     * Create an histogram for given image.
     * @param im the source image
     * @throws Exception 
     */
    private void createHistogram( Image im )
        throws Exception {
        // Replacing the field means later statistics and translators describe this image only.
        this.histogram = new Histogram();
        // Set before startProduction so it is in place before any pixel is delivered.
        this.histogram.dropPixelIfAlphaZero = true;
        ImageProducer imageproducer = im.getSource();
        _log.info( "createHistogram; imageproducer="+imageproducer );
        HistogramCreator histogramcreator = new HistogramCreator( histogram );
        // HistogramCreator is passed as the ImageConsumer; the method returns only after waitFor
        // does. An interruption is logged and the field keeps this histogram as it stands.
        imageproducer.startProduction( histogramcreator );
        try {
            histogramcreator.waitFor();
            _log.info( "createHistogram:"+histogram.getInfo()+"; made from ints?:"+ histogramcreator.madeFromInts );
            
        } catch ( InterruptedException interruptedexception ) {
            _log.error( "createHistogram ERROR: interrupted..." );
        }
    }

    /**
     * Same as createHistogram but builds a local histogram and leaves the field untouched; it
     * returns null on interruption.
     */
    private Histogram createHistogramBis( Image im )
        throws Exception {
        Histogram histogram = new Histogram();
        histogram.dropPixelIfAlphaZero = true;
        ImageProducer imageproducer = im.getSource();
        _log.info( "createHistogramBis; imageproducer="+imageproducer );
        HistogramCreator histogramcreator = new HistogramCreator( histogram );
        imageproducer.startProduction( histogramcreator );
        try {
            histogramcreator.waitFor();
            _log.info( "createHistogramBis:"+histogram.getInfo()+"; made from ints?:"+ histogramcreator.madeFromInts );
            
        } catch ( InterruptedException interruptedexception ) {
            _log.error( "createHistogramBis ERROR: interrupted..." );
            return null;
        }
        
        return histogram;
    }

    /**
     * Stretches sourceImage over interv with equal coefficients, then for up to 10 passes compares
     * the channel means of the result. While the largest mean exceeds the middle one by 10 or
     * more, it lowers the brightest channel's coefficient by 0.01 and re-stretches the latest
     * buffer. It returns the last buffer, whether or not the means converged.
     */
    public BufferedImage normalyseChannels( Image sourceImage, double stretchCoef, Interval interv ) throws Exception {
    	
        System.out.println( " normalyse channels on image:"+sourceImage+"; interval:"+interv.toString() );
    	
        BufferedImage destImageBuf= new BufferedImage( sourceImage.getWidth(null), sourceImage.getHeight( null ), BufferedImage.TYPE_INT_ARGB );
        Graphics2D g22 = destImageBuf.createGraphics();
        g22.drawImage( sourceImage, null, null );
        g22.dispose();
       
        if ( DEBUG ) this.saveFile( destImageBuf, "E:\\shared\\tmp\\local\\sourceImage.png" );

        // Statistics for the first stretch cover only interv's bounds.
        Histogram firstHistogram = createHistogramBis( sourceImage );
        firstHistogram.buildStatistics(  interv.start,  interv.stop );
        
        // build pixel translator from histogram using coef
        PixelTranslator aPxt = this.getPixelTranslatorForStrechBis( firstHistogram, stretchCoef, interv, 1, 1, 1 );
        
        // The first stretch uses coefficients 1, 1, 1 for every channel.
        Image destImage = this.createStretchedImageBis( aPxt, sourceImage );
        destImageBuf= new BufferedImage( destImage.getWidth(null), destImage.getHeight( null ), BufferedImage.TYPE_INT_ARGB );
        Graphics2D g2 = destImageBuf.createGraphics();
        g2.drawImage( destImage, null, null );
        g2.dispose();
        System.out.println( "normalyseChannels: destImageBuf:"+destImageBuf );
        
        if ( DEBUG ) { 
        System.out.println( " using pxt:\n"+aPxt.getInfo() );
        }
        this.showImageInfo( destImageBuf );
        if ( DEBUG ) this.saveFile( destImageBuf, "E:\\shared\\tmp\\local\\stretched.png" );

        // compute statistics
		Histogram aHistogram = createHistogramBis( destImageBuf );
        // The means of the stretched buffer, also limited to interv, seed the first comparison in
        // the loop.
        aHistogram.buildStatistics( interv.start,  interv.stop );
        _log.info( "normalyseChannels: aHistogram.getColorRepresentation():"+aHistogram.getColorRepresentation() );
        
	    for ( int i=0; i<aHistogram.getColorRepresentation(); i++ ) {
	    	_log.info( "normalyseChannels on destImageBuf:"+destImageBuf+"; statistics["+i+"]:"+aHistogram.getStatistic( i ) );
	    }

        boolean ok = false;
        int numLoop=0;
        int reduceChannel=-1;

        // Each failing pass lowers the chosen channel's coefficient by this step: 0.99, then 0.98,
        // and so on.
        float reducePercent=0.01f;
        float reduceValue=1.0f;
        
        // Largest allowed gap between the highest and middle channel means.
        float meanLimit=10;

	    // Bounded to 10 passes; ok ends it earlier.
	    while ( ok == false && numLoop < 10 ) {

	        // compare means for each channel
	        double meanR=aHistogram.getMean( 0 );
	        double meanG=aHistogram.getMean( 1 );
	        double meanB=aHistogram.getMean( 2 );
            _log.info( "normalyseChannels loop="+numLoop+";  meanR="+meanR+"; meanG="+meanG+"; meanB="+meanB );
	        int max=-1;
	        int min=-1;
	        int med=-1;

	        // find max
	        if ( meanR > meanG ) {
	        	max=0;
	        	if ( meanR < meanB ) max=2;
	        }
	        if ( meanG > meanR ) {
	        	max=1;
	        	if ( meanG < meanB ) max=2;
	        }
	        if ( meanB > meanR ) {
	        	max=2;
	        	if ( meanB < meanG ) max=1;
	        }

	        // find min
	        if ( meanR < meanG ) {
	        	min=0;
	        	if ( meanB < meanR ) min=2;
	        }
	        if ( meanG < meanR ) {
	        	min=1;
	        	if ( meanB < meanG ) min=2;
	        }
	        if ( meanB < meanR ) {
	        	max=2;
	        	if ( meanG < meanB ) min=1;
	        }
	        
	        // find med
	        double[] xx = new double[ 3 ];
	        // The three means are sorted ascending by exchange. min, med and max are then mapped
	        // back by equality, testing red, then green, then blue, so tied means resolve to the
	        // earlier channel: R=G=100 with B=50 gives min 2 and both med and max 0.
	        xx[ 0 ]=meanR; xx[ 1 ]=meanG; xx[ 2 ]=meanB;
	        // sort
	        for ( int i=0; i<xx.length-1; i++ ) {
	        	for ( int j=i+1; j<xx.length; j++ ) {
	        		if ( xx[ i ] > xx[ j ] ) {
	        			double save=xx[ i ];
	        			xx[ i ]=xx[ j ];
	        			xx[ j ]=save;
	        		}
	        	}
	        }
	        if ( xx[ 0 ] == meanR ) min=0;
	        else if ( xx[ 0 ] == meanG ) min=1;
	        else min=2;
	        if ( xx[ 1 ] == meanR ) med=0;
	        else if ( xx[ 1 ] == meanG ) med=1;
	        else med=2;
	        if ( xx[ 2 ] == meanR ) max=0;
	        else if ( xx[ 2 ] == meanG ) max=1;
	        else max=2;

            _log.info( "normalyseChannels loop="+numLoop+"; max mean is for channel:"+max+"; med is for:"+med+"; min is for:"+min );
            
            // Only the gap between the highest and middle means counts: means 140, 120, 100 give
            // 20, which is rejected; 125, 120, 100 give 5, which is accepted.
            double meanDiff=xx[ 2 ] - xx[ 1 ];
            if ( ( xx[ 2 ] - xx[ 1 ] ) < meanLimit ) {
            	System.out.println( "normalyseChannels loop="+numLoop+"; meanDiff acceptable:"+meanDiff );
    	        ok=true;
            } else {

            	// The channel is chosen on the first failing pass and kept on later passes, even
            	// if another channel becomes the brightest.
            	if ( reduceChannel == -1 ) reduceChannel= max;
            	reduceValue=reduceValue-reducePercent;
            	System.out.println( "normalyseChannels loop="+numLoop+"; meanDiff not acceptable:"+meanDiff+"; reducing channels values for channel:"+reduceChannel+"; reduceValue="+reduceValue );
            	
            	// recompute
            	
            	switch( reduceChannel ) {
            	
            		case 0 :
            			// The new translator is built from the latest histogram, so each pass
            			// clips and stretches the current buffer again over interv.
            			aPxt = this.getPixelTranslatorForStrechBis( aHistogram, stretchCoef, interv, reduceValue, 1, 1 );
            			break;
            		case 1 :
            			aPxt = this.getPixelTranslatorForStrechBis( aHistogram, stretchCoef, interv, 1, reduceValue, 1 );
            			break;
            		case 2 :
            			aPxt = this.getPixelTranslatorForStrechBis( aHistogram, stretchCoef, interv, 1, 1, reduceValue );
            			break;
            		default :
            			throw new Exception( "invalid channel index to be reduced:"+reduceChannel );
            	} 

            	_log.info( "normalyseChannels loop="+numLoop+"; new pixel translator:"+aPxt.getInfo() );
                // Filters the current destImageBuf rather than the source, so each pass builds on
                // the previous stretch.
                Image imageStretchBis = this.createStretchedImageBis( aPxt, destImageBuf );
                destImageBuf= new BufferedImage( imageStretchBis.getWidth(null), imageStretchBis.getHeight( null ), BufferedImage.TYPE_INT_ARGB );
                Graphics2D g3 = destImageBuf.createGraphics();
                g3.drawImage( imageStretchBis, null, null );
                g3.dispose();
                _log.info( "normalyseChannels loop="+numLoop+"; destImageBuf:"+destImageBuf );
                if ( DEBUG ) this.saveFile( destImageBuf, "E:\\shared\\tmp\\local\\tmp__"+numLoop+".png" );
                
                aHistogram = createHistogramBis( destImageBuf );
                // Statistics after a reduction span the whole colour map, not interv.
                aHistogram.buildStatistics( 0, aHistogram.getColorMapSize() -1 );
                
        	    for ( int i=0; i<aHistogram.getColorRepresentation(); i++ ) {
        	    	_log.info( "normalyseChannels loop="+numLoop+"; destImageBuf:"+destImageBuf+"; statistics["+i+"]:"+aHistogram.getStatistic( i ) );
        	    }

            }
            
            numLoop++;
        }

	    // Printed whenever numLoop has reached 10.
	    if ( numLoop == 10 ) System.err.println( "Exit normalyseChannels because of numLoop limit !!" );
	    
	    return destImageBuf;
    }
    
    /**
     * Builds a translator over interv for every channel from the histogram field and filters im
     * with it. The channel means are then read from that field, so createHistogram must have run
     * first.
     */
    private void findGreenCoef( Image im, double d, Interval interv ) throws Exception {
    	
    	_log.info( "findGreenCoef on image:"+im+"; coef:"+d+"; interval:"+interv.toString() ) ;
    	
        PixelTranslator pxt = getPixelTranslatorForStrech( d, interv, null, null, null );
        Image destImage = createStretchedImageBis( pxt, im );
        _log.info( "findGreenCoef: destImage:"+destImage ) ;
        
        // Statistics are rebuilt on the histogram field over interv, not on destImage.
        histogram.buildStatistics(  interv.start,  interv.stop );
        for ( int i=0; i<histogram.getColorRepresentation(); i++ ) {
        	_log.info( "findGreenCoef on image:"+im+"; statistics["+i+"]:"+histogram.getStatistic( i ) );
        }

        // compare means for each channel

        boolean ok = false;
        int nloop=0;
        boolean reduce=true;

        int reduceChannel=-1;
        float reducePercent=0.1f;
        
	    while ( ok == false ) {
	    	
	    	if ( reduceChannel != -1 ) _log.info( "findGreenCoef reducing:"+nloop+"; on channel:"+reduceChannel+"; reducePercent="+reducePercent );
	        double meanR=histogram.getMean( 0 );
	        double meanG=histogram.getMean( 1 );
	        double meanB=histogram.getMean( 2 );
	        
	        _log.info( "findGreenCoef["+nloop+"]; meanR="+meanR+"; meanG="+meanG+"; meanB="+meanB );

	        int max=-1;
	        int min=-1;
	        int med=-1;
	        
	        // find max
	        if ( meanR > meanG ) {
	        	max=0;
	        	if ( meanR < meanB ) max=2;
	        }
	        if ( meanG > meanR ) {
	        	max=1;
	        	if ( meanG < meanB ) max=2;
	        }
	        if ( meanB > meanR ) {
	        	max=2;
	        	if ( meanB < meanG ) max=1;
	        }
	        // find min
	        if ( meanR < meanG ) {
	        	min=0;
	        	if ( meanB < meanR ) min=2;
	        }
	        if ( meanG < meanR ) {
	        	min=1;
	        	if ( meanB < meanG ) min=2;
	        }
	        if ( meanB < meanR ) {
	        	max=2;
	        	if ( meanG < meanB ) min=1;
	        }
	        
	        // find med
	        
	        double[] xx = new double[ 3 ];
	        xx[ 0 ]=meanR; xx[ 1 ]=meanG; xx[ 2 ]=meanB;
	        // sort
	        for ( int i=0; i<xx.length-1; i++ ) {
	        	for ( int j=i+1; j<xx.length; j++ ) {
	        		if ( xx[ i ] > xx[ j ] ) {
	        			double save=xx[ i ];
	        			xx[ i ]=xx[ j ];
	        			xx[ j ]=save;
	        		}
	        	}
	        }
	        if ( xx[ 0 ] == meanR ) min=0;
	        else if ( xx[ 0 ] == meanG ) min=1;
	        else min=2;
	        if ( xx[ 1 ] == meanR ) med=0;
	        else if ( xx[ 1 ] == meanG ) med=1;
	        else med=2;
	        if ( xx[ 2 ] == meanR ) max=0;
	        else if ( xx[ 2 ] == meanG ) max=1;
	        else max=2;
	        
	        _log.info( "findGreenCoef; max mean is for channel:"+max+"; med is for:"+med+"; min is for:"+min );
	        
	        double meanDiff=xx[ 2 ] - xx[ 1 ];
	        // Uses the same gap rule of 10 as normalyseChannels; on a failing pass the channel
	        // with the largest mean is recorded once in reduceChannel.
	        if ( ( xx[ 2 ] - xx[ 1 ] ) < 10 ) {
	        	ok=true;
	        	_log.info( "findGreenCoef; meanDiff acceptable:"+meanDiff );
	        } else {
	        	_log.info( "findGreenCoef; meanDiff not acceptable:"+meanDiff );
	        	if ( reduceChannel == -1 ) reduceChannel= max;
	        }
	        
	        nloop++;
	    }
    	
    }

    /**
     * Decodes TIFF bytes with the first decoder name JAI reports for the stream; an empty name
     * list throws ArrayIndexOutOfBoundsException. The page count is only logged, and the decoded
     * image is wrapped in a PlanarImage to obtain a BufferedImage.
     */
    static BufferedImage loadTiffData( byte[] data )
            throws Exception {
        BufferedImage image = null;
        SeekableStream stream = new ByteArraySeekableStream( data );
        String[] names = ImageCodec.getDecoderNames( stream );
        for ( int i = 0; i < names.length; i++ )
        	_log.debug( "  load names["+i+"]="+names[ i ] );
        // A null parameter object leaves decoding to the codec's defaults.
        TIFFDecodeParam decodeParam = null;
        ImageDecoder dec = ImageCodec.createImageDecoder( names[ 0 ], stream, decodeParam );
        int numpages = dec.getNumPages();
        _log.debug( "  numpages="+numpages );
        RenderedImage im = dec.decodeAsRenderedImage();
        image = PlanarImage.wrapRenderedImage( im ).getAsBufferedImage();
        return image;
    }

    /**
     * Uses the first TIFF reader ImageIO offers. When there is none, the IllegalStateException is
     * caught below and printed, so it never reaches the caller. The metadata for pageNumber is
     * printed as a tree for each format name, and the reader is disposed in the finally block on
     * every path.
     */
    private void readTiffDocumentPage( File imageFile, int pageNumber )
            throws IOException
    {
        ImageReader tiffReader = null;
        try {
            Iterator tiffReaders = ImageIO.getImageReadersByFormatName( "tiff" );
            if ( !tiffReaders.hasNext() )
                throw new IllegalStateException( "No TIFF reader found" );
            tiffReader = (ImageReader) tiffReaders.next();
            if ( DEBUG) System.out.print( "### got tiffReader`:"+tiffReader );
            ImageInputStream tiffStream = ImageIO.createImageInputStream( imageFile );
            tiffReader.setInput( tiffStream );
            if ( DEBUG ) System.out.print( "### tiffStream attached" );
            
            try {
	            IIOMetadata metadata = tiffReader.getImageMetadata( pageNumber );
	            if ( DEBUG ) System.out.print( "### got metadata:"+metadata );
	            String[] names = metadata.getMetadataFormatNames();
	            int length = names.length;
	            for ( int i = 0; i < length; i++ ) {
	                if ( DEBUG ) _log.debug( "Format name: " + names[ i ] );
	                displayMetadata( metadata.getAsTree( names[ i ] ) );
	            }
            } catch ( Exception ee ) {
            	// A metadata failure is printed, and the stream is still closed afterwards.
            	System.err.print( "seams like image has no metadata" );
            }
            
            tiffStream.close();
        } catch ( Exception e ) {
        	e.printStackTrace() ;
        } finally {
            if ( tiffReader != null )
                tiffReader.dispose();
        }
        
    }

    /**
     * Starts the recursive print at indentation level 0.
     */
    void displayMetadata( Node root ) {
        displayMetadata( root, 0 );
    }

    /**
     * Prints node as XML-like text: attributes inline, a self-closing tag when there are no
     * children, otherwise children at level + 1 followed by a closing tag. E.g. a childless node
     * "a" with attribute x=1 prints <a x="1"/>.
     */
    void displayMetadata( Node node, int level ) {
        // print open tag of element
        indent( level );
        System.out.print( "<"+node.getNodeName() );
        NamedNodeMap map = node.getAttributes();
        if ( map != null ) {
            // print attribute values
            int length = map.getLength();
            for ( int i = 0; i < length; i++ ) {
                Node attr = map.item( i );
                System.out.print( " "+attr.getNodeName()+"=\""+attr.getNodeValue()+"\"" );
            }
        }
        Node child = node.getFirstChild();
        if ( child == null ) {
            // no children, so close element and return
            System.out.println( "/>" );
            return;
        }
        // children, so close current tag
        System.out.println( ">" );
        while ( child != null ) {
            // print children recursively
            displayMetadata( child, level + 1 );
            child = child.getNextSibling();
        }
        // print close tag of element
        indent( level );
        System.out.println( "</"+node.getNodeName()+">" );
    }

    /**
     * Four spaces per level, e.g. level 2 prints eight.
     */
    void indent( int level ) {
        for ( int i = 0; i < level; i++ )
            System.out.print( "    " );
    }

    /**
     * Print informative image info.
     *
     * @param im the image to describe
     */
    public void showImageInfo( Image im ) {
    	// A null image prints as null and its size is skipped.
    	System.out.println( "\n\nshowImageInfo:"+im );
    	if ( im != null ) {
	    	System.out.println( " size: w="+im.getWidth( null )+"; h="+im.getHeight( null ) );
	    }
    }
    
    /**
     * Parses 0xaarrggbb into a Color, e.g. "0xff336699" gives alpha 255, red 51, green 102 and
     * blue 153. The prefix test is case-sensitive, a string shorter than two characters throws
     * from substring before either message, and non-hex digits throw NumberFormatException.
     */
    public Color hex2ArgbColor( String colorStr ) throws Exception {
    	
		if ( colorStr.substring(0,2).equals( "0x" ) == false )
			throw new Exception( "incorrect color string: should be like 0xaarrggbb; is like:'"+colorStr.substring(0,2)+"...'");

		if ( colorStr.length() != 10 )
			throw new Exception( "incorrect color string length: should be 10 chara (like 0xaarrggbb); is:"+colorStr.length() );

		int alpha=Integer.valueOf( colorStr.substring(2,4), 16 );
		int red=Integer.valueOf( colorStr.substring(4,6), 16 );
		int green=Integer.valueOf( colorStr.substring(6,8), 16 );
		int blue=Integer.valueOf( colorStr.substring(8,10), 16 );
		
		if ( DEBUG ) System.out.println( "hex2ArgbColor; colorStr="+colorStr+"; alpha="+alpha+"; red="+red+"; reeng="+green+"; blue="+blue );
		
    	// Color's four-int constructor takes red, green, blue, then alpha, so the alpha pair is
    	// parsed last here.
    	return new Color( Integer.valueOf( colorStr.substring(4,6), 16 ).intValue(), Integer.valueOf( colorStr.substring(6,8), 16 ).intValue(), Integer.valueOf( colorStr.substring(8,10), 16 ).intValue(), Integer.valueOf( colorStr.substring(2,4), 16 ).intValue() );
    }
    
	/**
	 * Entry point. The exit code from doRun goes to System.exit; -99 remains if an exception
	 * escapes before doRun returns.
	 */
	public static void main( String args[] ) {
		
		int exit_code=-99;
		
		try {
			
			System.out.println( "orig args length:"+args.length );
	    	if ( args.length == 1 && args[ 0 ].equals( "-test" ) ) {
	    		
	    		System.out.println( " stretchApp test mode" );
	            // Installs a console appender for log4j, done only in test mode.
	            BasicConfigurator.configure();
	
	            args=new String[ 3 ];
	            args[ 0 ]="-getClasses";
	            args[ 1 ]="E:\\tmp\\toto_rotated.png";
	            args[ 2 ]="0";
	            
	            args=new String[ 4 ];
	            args[ 0 ]="-stretch";
	            args[ 1 ]="E:\\tmp\\toto_rotated.png";
	            args[ 2 ]="E:\\tmp\\toto_rotated_alpha_strech.png";
	            args[ 3 ]="0.05";
	
	            args=new String[ 4 ];
	            args[ 0 ]="-transparent";
	            args[ 1 ]="E:\\tmp\\toto_rotated.png";
	            args[ 2 ]="E:\\tmp\\toto_rotated_alpha_transparent.png";
	            args[ 3 ]="0xff000000";
	
	            args=new String[ 5 ];
	            args[ 0 ]="-thresholdAlpha";
	            args[ 1 ]="E:\\tmp\\toto_rotated.png";
	            args[ 2 ]="E:\\tmp\\toto_rotated_alpha_threshold.png";
	            args[ 3 ]="1";
	            args[ 4 ]="175";
	
	            args=new String[ 4 ];
	            args[ 0 ]="-autoBrighten";
	            args[ 1 ]="E:\\Shared\\worldview2_d2_browses\\block_transparent_7.png";
	            args[ 2 ]="E:\\Shared\\worldview2_d2_browses\\block_transparent_7_autoBrighten.png";
	            args[ 3 ]="110";
	
	            // Each assignment above replaces the previous array, so only the -autoBrighten
	            // arguments reach doRun.
	            exit_code=new StretchApp().doRun( args );
	
	    	} else {
	    		exit_code=new StretchApp().doRun( args );
	    	}
			
		} catch ( Exception e ) {
        	e.printStackTrace() ;
		}
    	
    	System.out.println( " stretchApp exit code:"+exit_code );

        // The code becomes the process status, so a failing run is visible to a calling script.
        System.exit( exit_code );
    }
}
