/*
 * Draws an integer as a row of glyphs cut from one strip image with eleven equal-width cells, 0 to
 * 9 and then '-'. setNumber turns the value into displayedString, and paintComponent maps each
 * character to a cell and stretches it over an equal share of the panel width. Because DEBUG
 * starts true, each paint replaces the value with the panel's current height, and setNumber then
 * leaves repainting to that paint. The strip comes from a class resource or, through setImageURL,
 * from a URL loaded before the sizes are read.
 */
package gl.panel;

import gl.utilities.Util;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.BasicConfigurator;

/**
 *A panel that draws 0-9 digits from an image from resource folder
 */
public class LedDigitsPanel extends JPanel { 
  private final String defaultImageName = "0-9_digits_1.png";
  private Image image;
  private int imageWidth, imageHeight, digitWidth;
  private int numDigit = 2;
  
  int value = 0;
  String displayedString;
  private URL imageURL;
  private boolean DEBUG = true;

  
  public LedDigitsPanel(int n){
  	numDigit = n;
  	this.setRessourceImage(null);
  }
  
  public void setRessourceImage(String imName){
  	if (imName == null) {
  		imName = defaultImageName;
  	}
		try{
			 image = new ImageIcon(this.getClass().getResource(imName)).getImage();
			 imageWidth = image.getWidth(this);
			 imageHeight = image.getHeight(this);
			 digitWidth = imageWidth / 11; //11 glyphs in the image: 0-9 and '-'
			 System.out.println(" image size, w=" + imageWidth + ", h=:" + imageHeight + ", digitWidth="+ digitWidth);
		}catch (Exception e){
			System.out.println("error getting image:" + e.toString());
		}
  }
  
  public void setNumber(int n){
  	value = n;
  	if (value >= 0){
  		displayedString = Util.leftPadString("" + value, numDigit-1, '0');
  	} else {
  		// A negative value gets '-' in front of its padded magnitude, so the string is one
  		// character longer than for the matching positive value.
  		displayedString = "-"+ Util.leftPadString("" + Math.abs(value), numDigit-1, '0');
  	}
    if (!DEBUG) {
    	repaint(); //in DEBUG mode paintComponent sets the number itself
    }
  }
  
	public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    int w = getSize().width;
    int h = getSize().height; 
    if (DEBUG){
    	// In main's 300 by 60 panel this shows 60.
    	this.setNumber(h);
    }
    int dw = 0;
    int num = 0;
		// displayedString must already be set by setNumber; its length sets the glyph count.
		num = this.displayedString.length(); 
		// Integer division: with three characters in 300 pixels each glyph is 100 wide, and any
		// remainder stays blank at the right.
		dw = w/num;
		System.out.println(" num=" + num + ", dw:"+ dw);
		System.out.println(" display:'" + this.displayedString + "'");
		int n = 0;
		for (int x=0; x< num; x++){
			String c = this.displayedString.substring(n, n+1);
			int ascii = c.charAt(0);
			// For '7' (55), delta is 7 and source x runs from 7*digitWidth to 8*digitWidth. '-'
			// (45) gives -3 and becomes cell 10.
			int delta = ascii - 48; //'0' is 48, '9' is 57, '-' is 45
			System.out.println(" display s[" + n +"]:'" + c + "'; ascii:"+ ascii + "; delta:"+delta);
			if (delta < 0){
				delta = 10; // use the last glyph for '-'
			}
			if (image != null){
				// The source cell, full image height, is scaled into a target cell that spans the
				// whole panel height.
				g.drawImage(image, x*dw, 0, (x+1)*dw, h, //TARGET 
						delta*digitWidth, 0, (delta+1)*digitWidth, imageHeight, //DELTA SOURCE OFFSET 
						this); //ORIGIN SOURCE IMAGE
			} else {
				g.drawString(c, x*dw, h/2);
			}
			System.out.println(" display s[" + n +"]:'" + c + "'; ascii:"+ ascii + "; h:"+h);

			n++;
		}
  }  

	/**
	 * Update the image
	 * @param url – the URL of the image to show,
	 */
	public void setImageURL (URL url) {
		if (DEBUG) System.out.println("LedDigitsPanel setImageURL():" + url);
		imageURL = url;

		if (imageURL != null) {
			image = this.getToolkit().getImage(imageURL);
			if (image != null) {
				// getImage loads asynchronously; waitForAll blocks so that getWidth and getHeight
				// return the real size. No repaint is requested here.
				MediaTracker mt = new MediaTracker(this);
				try {
					mt.addImage(image, 0);
					mt.waitForAll();
				} catch (InterruptedException ex) {
					if (DEBUG) System.out.println("LedDigitsPanel InterruptedException exception");
				}
				// The glyph slices follow the new image's size.
				imageWidth = image.getWidth(this);
				imageHeight = image.getHeight(this);
				digitWidth = imageWidth / 11;
			}
		}
	}
	
	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, and BasicConfigurator gives log4j a
		// console setup.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				BasicConfigurator.configure();
				JFrame frame = new JFrame();
				LedDigitsPanel bp = new LedDigitsPanel(5);
				bp.setPreferredSize(new Dimension(300, 60));
				frame.add(bp);
				frame.pack();
				frame.setVisible(true);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});
	}

}
