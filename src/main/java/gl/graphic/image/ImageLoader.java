/*
 * Loads images either as BufferedImage through ImageIO, from a file or from bytes fetched for a
 * URL, or as AWT Image through the Toolkit. The Toolkit paths block until decoding finishes:
 * dataToImage polls checkImage every 100 ms, and the static loaders wait on a MediaTracker in
 * waitImage. The two families report failure differently: dataToImage prints the error and still
 * returns its image, while loadImageFromURL returns null for a malformed URL.
 */
package gl.graphic.image;

import gl.utilities.Util;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageLoader {
	private static boolean DEBUG = false ;

		public BufferedImage loadImageFromUrl(String url) throws Exception {
			byte [] data = Util.retrieveFromServer(url) ;
			java.io.InputStream inStream	= new java.io.ByteArrayInputStream(data );
			// ImageIO.read returns null when no registered reader recognises the bytes.
			return ImageIO.read(inStream);
		}

		public BufferedImage loadImageFromFile2(String path) throws Exception {
			// ImageIO.read leaves the stream open, so it is closed here, also on errors.
			try (java.io.FileInputStream inStream= new java.io.FileInputStream(new File(path) )) {
				return ImageIO.read(inStream);
			}
		}

		/**
		 * Any exception is printed and the image created so far is returned rather than null.
		 */
		public Image dataToImage(byte [] data){
			Image image = null ;
			try {
				Toolkit toolkit = Toolkit.getDefaultToolkit(); 
				image = toolkit.createImage(data);
				if(image == null) {throw new Exception("could not create image") ;}
				// Width and height of -1 request loading at the image's own size; loading runs
				// asynchronously.
				toolkit.prepareImage(image, -1, -1,null);

				int flags ;
				// The loop ends once ABORT, ERROR or ALLBITS is set, and it has no time limit.
				while((((flags =toolkit.checkImage(image, -1, -1,null))&
						(ImageObserver.ABORT | ImageObserver.ERROR|
								ImageObserver.ALLBITS ))==0 ))
				{
					try { Thread.sleep(100); } catch (Exception e) { }
				}

				if ((flags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) { 
					throw new Exception("invalid image data");
				}
			}
			catch (Exception e) {
				System.out.println("Util.getResourceImage() ERROR:"+e.toString()+"\n"+Util.getStackTrace(e));
			}
			return image ;
		}

		// Load the image file.
		public static Image loadImageFromFile(String filename)
		{
			// getImage returns at once and loads lazily, so waitImage is what forces the pixels to
			// be decoded before returning.
			Image image = new Canvas().getToolkit().getImage(filename) ;
			if(image != null)
			{
				waitImage(image);
			}
			else
			{
				if(DEBUG)System.out.println("loadImageFromFile(): image " + filename + " is null");
			}
			return image;
		}

		// Load the image URL.
		public static Image loadImageFromURL(String imageUrl)
		{
			boolean Debug = false ;
			Image image = null ;
			try
			{
				URL url = new URL(imageUrl) ;
				image = new Canvas().getToolkit().getImage(url);

				if(image != null)
				{
					waitImage(image);
				}
				else
				{
					if(DEBUG)System.out.println("loadImageFromURL(): image " + imageUrl + " is null");
				}
			}
			catch(MalformedURLException e)
			{
				if(DEBUG)System.out.println("loadImageFromURL() error:" + e.toString());
				image = null;
			}
			return image;
		}
		// Wait until the image is fully loaded.
		private static int waitImage(Image image)
		{
			// MediaTracker needs a component, and a new Canvas serves that purpose.
			MediaTracker mt = new MediaTracker(new Canvas());
			try
			{
				mt.addImage(image, 0);
				// Blocks until the image finishes loading or fails; an interruption returns -1,
				// and both callers ignore the result.
				mt.waitForAll();
			}
			catch(Exception e)
			{
				if(DEBUG)System.out.println("loadImageFromFile() error:" + e.toString());
				return -1;
			}
			return 0;
		}
}
