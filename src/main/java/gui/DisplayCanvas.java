package gui;

import zenvaLor.PixelTranslator;
import zenvaLor.StretchImageFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.VolatileImage;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/** Display the stretched image.
 */
public class DisplayCanvas extends JPanel{
private final static Logger _log=Logger.getLogger(DisplayCanvas.class.getName() );

private int currentImageIndex=0; // index in the list of images to display
private Image rawImage; // original image, before the filter
private Image stretchedImage;
private Image currentImage;

private PixelTranslator pixeltranslator;
boolean imageChanging=false;
private ImageStretchApp app;

/** constructor: bind the object to the application. */
public DisplayCanvas(ImageStretchApp frame){
	app=frame;
	rawImage=null;
	currentImage=null;
	currentImageIndex=0;
}

/** apply the filter and draw again the window.*/
public final void run(){
	_log.debug("DisplayCanvas.run thread:"+Thread.currentThread().getName() );
	_log.debug("DisplayCanvas.run: stretched image created");
	// rawImage must be set before this, since the filter reads its source. Index 2 marks a
	// stretched image built here; changeImage(1) sets 1.
	stretchedImage=createStretchedImage(pixeltranslator);
	currentImage=stretchedImage;
	currentImageIndex=2;
	repaint();
}

/** update pixeltranslator, and create the stretched image.*/
public final void setPixelTranslator(PixelTranslator translator, boolean updateGui){
  _log.debug("DisplayCanvas setPixelTranslator thread:"+Thread.currentThread().getName() );
  pixeltranslator=translator;
  run(); //invoke now
}

private final Image createStretchedImage(PixelTranslator pixeltranslator){
  _log.debug("DisplayCanvas createStretchedImage");
  // Cleared by the next paint, which then calls app.setWaitCursor(false, ...).
  imageChanging=true;
  Image im = createImage(new FilteredImageSource(rawImage.getSource(), new StretchImageFilter(pixeltranslator) ) );
  _log.debug("DisplayCanvas createStretchedImage done");
  return im;
}

@Override
public final void paint(Graphics g){
	super.paint(g);

	// draw a chessboard, to show balcks
	drawBackground(g);
if( (rawImage!=null) && (currentImage!=null) ){
	  int imageWidth=rawImage.getWidth(this);
		int imageHeight=rawImage.getHeight(this);
	  Dimension dim=getSize();
		if( (currentImage!=null) && (dim.width>0) && (dim.height>0) ){
			// The source rectangle is the raw image size, so the stretched image is expected to
			// have the same dimensions.
			g.drawImage(currentImage,0,0, dim.width, dim.height, 0,0, imageWidth, imageHeight,this);
  	}
    if(imageChanging ){
      app.setWaitCursor(false, "diaplayCanvas.paint");
      _log.debug("DisplayCanvas imageChanging repaint done");
      imageChanging=false;
    }

  }
else g.drawString("No image loaded", 20,200);
}


private void drawBackground(Graphics g){
	int incw=10; // width
	int inch=10; // height
	int tx=0;
	int ty=0;

	for(int x=0; x<getSize().width; x+= incw){
		// ty flips per column and sets the starting colour of that column, so neighbouring
		// 10-pixel cells alternate both across and down.
		if(ty==0)ty=1; else ty=0;
		if(ty==0) tx=0;
		else tx=1;
		for(int y=0;y<getSize().height; y+=inch){
			if(tx==0){
				g.setColor(Color.white);
				tx=1;
			}
			else{
				g.setColor(new Color(222,222,222));
				tx=0;
			}
			g.fillRect(x,y, x+incw, y+inch);
		}
	}
}

public BufferedImage getStrechedImage(){
  _log.debug("DisplayCanvas getStrechedImage");
  // Without a stretched image, the raw image is returned instead.
  if(stretchedImage!=null)return toBufferedImage(stretchedImage, BufferedImage.TYPE_INT_ARGB);
  return toBufferedImage(rawImage, BufferedImage.TYPE_INT_ARGB);
}

public BufferedImage toBufferedImage(Image image, int imageType){
 _log.debug("DisplayCanvas toBufferedImage");
 // A BufferedImage is returned as the same instance, so drawing on the result changes the
 // displayed image.
 if(image instanceof BufferedImage)return  (BufferedImage)image;
 if(image instanceof VolatileImage)return  ((VolatileImage)image).getSnapshot();
 // Create a buffered image of the given type
 BufferedImage buffImg = new BufferedImage(image.getWidth(this), image.getHeight(this),imageType );
       // Draw the image on to the buffered image
 Graphics2D g2=buffImg.createGraphics();
 g2.drawImage(image, null, null);
 g2.dispose();
 return buffImg;
}

/** compute the image in its bufferedImage format, ARGB, at full size.
  * index is 0 for the raw image, 1 for the stretched image.*/
public final BufferedImage getImage(int index ){
   _log.debug("DisplayCanvas.getImage" );
  BufferedImage res=null;

  // Any index other than 0 or 1 returns null.
  switch(index){
    case 0:
    _log.debug("get raw image" );
      res = toBufferedImage( rawImage, BufferedImage.TYPE_INT_ARGB );
    break;

    case 1:
    _log.debug("get streched image" );
    res = toBufferedImage( stretchedImage, BufferedImage.TYPE_INT_ARGB );
    break;

  }

  return res;
}


/*
* list:
* -1: clear
* 0: original
* 1: streched*/
public final void changeImage(int type)throws Exception{
	_log.info("DisplayCanvas.changeImage" );

	switch(type){
    // Clearing leaves currentImageIndex unchanged.
    case -1:
		_log.debug("clear image" );
      currentImage=null;
      rawImage=null;
      stretchedImage=null;

		break;


		case 0:
		_log.debug("show raw image" );
		currentImage=rawImage;
		currentImageIndex=0;
		break;

		case 1:
    	 _log.debug("show streched image" );
		currentImage=stretchedImage;
		currentImageIndex=1;
		break;

    default:
    throw new Exception("invalid image index:"+type);

	}
  repaint();
}
/** the list of image managed: 0: raw, 1 or 2: stretched*/
public int getCurrentImageIndex(){return currentImageIndex;}

public final void setRawImage(Image image){
	_log.info("DisplayCanvas.setRawImage; image="+image );
	rawImage=image;
	currentImage=image;
  currentImageIndex=0;
  // The old stretched image belongs to the previous raw image; a new one comes only from
  // setPixelTranslator.
  stretchedImage=null;
	repaint();
}

}
