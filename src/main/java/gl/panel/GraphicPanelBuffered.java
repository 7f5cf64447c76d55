package gl.panel;

import com.keypoint.PngEncoderB;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.swing.JFrame;

/**
 * A buffered GraphicPanel.
 */
public class GraphicPanelBuffered extends GraphicPanel{
 
  /** An image showing the off_screen buffered image,
   * @see #createMemImage
   * @see #setDrawMode
   */
	protected BufferedImage offscreenImage;
	private boolean imageLoading = false;
	
	public boolean removeFillingArea = false;
	public boolean showEdges = false;
	public int fillingAreaColor = Color.BLACK.getRGB();

	
  /**
   * This paints the window and stored image.
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    drawBackground(g);

    Dimension dim = getSize();
    // A BufferedImage cannot have zero width or height, so stop before createMemImage would try to
    // build one.
    if (dim.width == 0 || dim.height == 0) {return;} //nothing to paint
    boolean recreateMemImage = false;
    // A buffer built while the image was still loading (size -1 or pixels incomplete) is built
    // again on a later paint; the image's own updates bring that paint.
    boolean loading = image != null && (checkImage(image, this) & (ALLBITS | FRAMEBITS | ERROR | ABORT)) == 0;
    if (offscreenImage == null || imageLoading){
    	recreateMemImage = true;
    }
    // The cached size is updated before createMemImage runs, because that method sizes the buffer
    // from _width and _height.
    if ((dim.height != this._height) || (dim.width != this._width)){
      this._height = dim.height;
      this._width = dim.width;
      recreateMemImage = true;
    }

    // The buffer is rebuilt only when setImage or setImageURL cleared it, the image was still
    // loading or the panel was resized; other repaints reuse it.
    if (recreateMemImage) {
      imageLoading = loading;
      createMemImage();
    }
    g.drawImage(offscreenImage, 0, 0, this);
    if (DEBUG) {drawDebugInfo(g);}
  }


	@Override
  /**
   * Sets the image to new image.
   * @param im The new image to set.
   */
  public void setImage(Image im) {
    image = im;
    // Clearing the buffer makes the next paintComponent rebuild it from the new image.
    offscreenImage = null;
    if (isVisible()) {
      this.repaint();
    }
  }

  /**
   * Loads the image as GraphicPanel does, or drops it for null, and clears the buffer so the next
   * paintComponent rebuilds it.
   */
  @Override
  public void setImageURL(java.net.URL url) throws Exception {
    super.setImageURL(url);
    offscreenImage = null;
  }

  /**
   * Gets the buffered (offscreen) image for this GraphicPanel.
   * @return the internal BufferedImage.
   */
  public BufferedImage getOffscreenImage(){
  	return offscreenImage;
  }
  

  /**
   * Creates the off-screen image of the current size
   */
  protected void createMemImage() {
  	System.out.println("createMemImage: _width=" + _width + "; _height=" + _height);
  	offscreenImage = new gl.graphic.image.ImageWithFilling(_width, _height, BufferedImage.TYPE_INT_ARGB);
  	Graphics2D offscreenGraphics = offscreenImage.createGraphics();
    if (image != null) {
      imageWidth = image.getWidth(this);
      imageHeight = image.getHeight(this);
      if (drawMode == STRECH) {
      	offscreenGraphics.drawImage(image, 0, 0, _width, _height, //target
      			0, 0, imageWidth, imageHeight, this); //src
      } else if (drawMode == ORIGIN) {
      	offscreenGraphics.drawImage(image, 0, 0, this);
      } else  if (drawMode == CENTER) {
        // Centres the image, e.g. an 800 px panel and a 500 px image give xOffset 150. An image
        // larger than the panel is pinned to 0, so its top-left corner stays visible.
        int xOffset = (_width - imageWidth)/2;
        if (xOffset < 0) {xOffset = 0;}
        int yOffset =  (_height - imageHeight)/2;
        if (yOffset < 0) {yOffset = 0;}
      	offscreenGraphics.drawImage(image, xOffset, yOffset, this);
      } else {
      	offscreenGraphics.drawImage(image, 0, 0, this);
      }
      
      // The casts hold because offscreenImage was created as an ImageWithFilling earlier in this
      // method.
      if (removeFillingArea){
    		((gl.graphic.image.ImageWithFilling) offscreenImage).analyse(fillingAreaColor);
    		BufferedImage changedImage =  ((gl.graphic.image.ImageWithFilling) offscreenImage).changeNotEdgeColor(Color.BLACK, Color.BLACK, null, true);
    		Graphics2D changedGraphics = changedImage.createGraphics();
    		if (this.showEdges) {
    			offscreenGraphics.setColor(Color.cyan);
    			((gl.graphic.image.ImageWithFilling) offscreenImage).drawEdgeOnGraphics(offscreenGraphics);
    		}

    		if (this.showEdges) {
    			changedGraphics.setColor(Color.cyan);
    			((gl.graphic.image.ImageWithFilling) offscreenImage).drawEdgeOnGraphics(changedGraphics);
    		}
    		// The buffer is replaced by a fresh image holding changedImage. Anything drawn on the
    		// old offscreenGraphics is dropped with the old image, so only edges drawn on
    		// changedImage remain.
    		offscreenImage = new gl.graphic.image.ImageWithFilling(_width, _height, BufferedImage.TYPE_INT_ARGB);
    		offscreenGraphics = offscreenImage.createGraphics();
    		offscreenGraphics.drawImage(changedImage, 0, 0, this);
    		
    		System.out.println("analyse and memimage done");

      	}

    } else if (showEmptyImageCross) {
      // Clears the area so no earlier content remains under the red cross.
      offscreenGraphics.clearRect(0, 0, _width, _height); //old image may still be present, remove it
      offscreenGraphics.setColor(Color.red);
      offscreenGraphics.drawLine(0, 0, _width, _height);
      offscreenGraphics.drawLine(0, _height, _width, 0);
    }

  }


	/**
	 * convert bufferedImage to outputStream Png format, using the pngEncoderB class
	 * @param output Output Stream like FileOutputStream.
	 * @param image BufferedImage 
	 * @return the byte size of the encoded Png image
	 * @throws Exception
	 * @see com.keypoint.PngEncoderB
	 */
	public static int writePng(OutputStream output, BufferedImage image) throws Exception {
		// The PNG is encoded into memory first, so the returned size is the exact byte count
		// written. The stream is flushed but not closed; the caller keeps ownership of it.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		boolean encodeAlpha = true;
		int zlibCompressionLevel=  9;
		PngEncoderB encoder = new PngEncoderB(image, encodeAlpha, PngEncoderB.FILTER_NONE,zlibCompressionLevel);
		buffer.write( encoder.pngEncode(true));
		output.write(buffer.toByteArray());
		output.flush();
		int size = buffer.size();
		return size;
	}


	/**
	 * convert Image to BufferedImage
	 * @param image the Image to be converted
	 * @param type BufferedImage.TYPE*
	 * @return the transformed BufferedImage
	 */
  public BufferedImage toBufferedImage(Image image, int type) {
  	// A BufferedImage is returned as the same object, not copied.
  	if( image instanceof BufferedImage ) {
      return( (BufferedImage) image );
  	}else if( image instanceof VolatileImage ) {
      return( ((VolatileImage) image).getSnapshot() );
  	}

  	// Only reached for other Image kinds, and their width and height must already be loaded.
  	BufferedImage buffImg = new BufferedImage(image.getWidth(this), image.getHeight(this), type);
  	Graphics2D g2 = buffImg.createGraphics( );
  	g2.drawImage(image, null, null);
  	g2.dispose();
  	return( buffImg );
  }


  /**
   * Plot the parent's debug texts followed by this panel's name.
   * @param g	The Graphics to plot.
   * @return next y position to plot
   */
	@Override
  protected int drawDebugInfo(Graphics g){
  	int y = super.drawDebugInfo(g);
      g.drawString("Hello: " + this.getName(), 10, y + 10);
    // Returns the next free y, so a subclass can draw its lines below this one.
    return y + 20;
  }

  /**
   * This launches the class as a test harness displaying an image from a file URL.
   */

  public static void main(String[] args) {
    try {
			GraphicPanelBuffered panel = new GraphicPanelBuffered();
			panel.removeFillingArea = true;
			panel.showEdges = true;
			panel.DEBUG = true;
			panel.setDrawMode(STRECH);
			panel.setImageURL("file:///E:\\Shared\\Datasets_converted\\wordview2_second datasets\\block_transparent_10_small.png");
			panel.setPreferredSize(new Dimension(800,800));

			JFrame frame = new JFrame();
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					System.exit(0);
				}
			});
			Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setLocation(dimScreen.width/2-200, dimScreen.height/4);
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		} catch (Exception e) {
    	System.out.println("Error:" + e.getMessage());
    	e.printStackTrace();
		}

 
  }

}
