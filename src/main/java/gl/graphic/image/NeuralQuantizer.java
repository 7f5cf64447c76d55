/*
 * Reduces an image to the colors learned by a NeuQuant network: quantize256 grabs all pixels,
 * trains the network on them and builds an ARGB copy with each pixel mapped through it. The
 * network stays in a field, so getColorMap returns the palette of the latest quantize256 call and
 * needs one to have run.
 */
package gl.graphic.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.util.Date;

public class NeuralQuantizer {
	
	private NeuQuant newral;
	public int[] getColorMap(){
		return newral.getColorMap();
	}
	
	public Image quantize256(Image original, int sampleRatio) throws Exception{
		long start = new Date().getTime();
		int width = original.getWidth(null);
		int height = original.getHeight(null);
		System.out.println("image size is w="+width+" h="+height);
		
		int [] pixels = new int[width * height];
		
		// An interrupted grab is ignored; only an ABORT status throws.
		PixelGrabber pg = new PixelGrabber( original, 0, 0, width, height, pixels, 0, width );
	      try{ 
	        pg.grabPixels(); 
	      } catch ( InterruptedException e ) {
	      }

	      if ( (pg.getStatus() & ImageObserver.ABORT) != 0 ) { 
	        throw new IOException( "Image pixel grab aborted or errored" );
	      }
	      System.out.println("get "+pixels.length+" pixels at:"+(new Date().getTime()-start)+" msec");
	    
	      // The sample ratio is clamped to 1..30, so 0 becomes 1 and 50 becomes 30.
	      if (sampleRatio < 1){sampleRatio = 1;}
	      if (sampleRatio > 30){sampleRatio = 30;}
	      newral = new NeuQuant(sampleRatio, pixels);
	    
	      newral.init();
	      long now = new Date().getTime();
	      System.out.println("neural has learned at:"+(now-start)+" msec");
	      BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
			
	      // Write the pixel data
		 int yy = height;
		 // Walks from the bottom-right pixel back to (0, 0); pixels is row-major, so with width 4
		 // the pixel (1, 2) is index 9.
		 while(yy-- > 0){
			 int xx = width;
			 while(xx-- > 0){
				 image.setRGB(xx, yy, newral.convertNoAlpha(pixels[(yy * width) + xx]));
			 }
		}
		
		System.out.println("transform done in:"+(new Date().getTime()-now)+" msec");

		
		System.out.println("quantize done at:"+(new Date().getTime()-start)+" msec");
		return image;
	}
}
