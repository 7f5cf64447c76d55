/*
 * A Swing panel that fills its background in one of several modes and then draws an optional image
 * at the origin, centred, or stretched to fit. The image comes either from a URL, loaded with the
 * AWT toolkit while a MediaTracker blocks until it is ready, or is passed in already made. With no
 * image, a red cross can be drawn instead. Subclasses share the size fields and the DEBUG flag,
 * and they override paintComponent and drawDebugInfo.
 */
package gl.panel;

public class GraphicPanel extends javax.swing.JPanel {
	protected java.awt.Image image;
	protected java.net.URL imageURL;


	/**
	 * Values for drawMode; any other value draws at the origin.
	 */
	public static final int ORIGIN=0;
	public static final int CENTER=1;
	public static final int STRECH=2;

	protected int drawMode;
	/**
	 * -1 means no size has been seen yet; this class never updates them, subclasses do.
	 */
	protected int _width =-1;
	protected int _height=-1;
	protected int imageWidth;
	protected int imageHeight;
	
	
	/**
	 * Values for backFillingMode; each one indexes its name in BACKGROUND_FILLING_MODE.
	 */
	public static final int MOSAIC=0;
	public static final int BLACK=1;
	public static final int WHITE=2;
	public static final int GRAY90=3;
	public static final int GRAY75=4;
	public static final int GRAY50=5;
	public static final int GRAY25=6;
	public static final int NONE=7;
	public final static String[] BACKGROUND_FILLING_MODE= {"Mosaic","Solid Black","Solid White","Solid Gray 90","Solid Gray 75"
		,"Solid Gray 50","Solid Gray 25","None"};
	public  int backFillingMode=MOSAIC;

	
	/**
	 * When true, paint logs the sizes and writes debug text over the image.
	 */
	public boolean DEBUG;
	protected boolean showEmptyImageCross;
	public GraphicPanel() {
		super();
		// With a null layout, any child component needs bounds set explicitly.
		super.setLayout(null);
		DEBUG=false;
		showEmptyImageCross = true;
		drawMode=ORIGIN;
		imageURL=null;
		image=null;
	}
	
	public void setShowEmptyImageCross(boolean b) {
		showEmptyImageCross=b;
	}

	protected void drawBackground(java.awt.Graphics g) {
		int _w=getSize().width;
		int _h = getSize().height;
		
		
		
		// Cells 10 pixels apart alternate white and light gray. ty flips for each column and tx
		// starts each column from it, so neighbouring columns begin on opposite colours: column 0
		// starts gray, column 10 white.
		if(backFillingMode==MOSAIC)
		{
			boolean tx=false; // flag when start a line
			boolean ty=false; // flag when start a column
			for(int x=0;x<_w;x+=10)
			{
				if(ty==false)ty=true; else ty=false;
				if(ty==false)tx=false;else tx=true;
				for(int y=0;y<_h;y+=10) {
					if(tx==false) {
						g.setColor(java.awt.Color.white);
						tx=true;
					}
					else {
						g.setColor(new java.awt.Color(222,222,222));
						tx=false;
					}
					g.fillRect(x,y,x+10,y+10);
				}
			}
		}
		else if(backFillingMode==BLACK) {
			g.setColor(java.awt.Color.black);
			g.fillRect(0,0,_w,_h);
		}
		else if(backFillingMode==WHITE) {
			g.setColor(java.awt.Color.white);
			g.fillRect(0,0,_w,_h);
		}
		else if(backFillingMode==GRAY90) {
			g.setColor(new java.awt.Color(228,228,228));
			g.fillRect(0,0,_w,_h);
		}
		else if(backFillingMode==GRAY25) {
			g.setColor(new java.awt.Color(64,64,64));
			g.fillRect(0,0,_w,_h);
		}
		else if(backFillingMode==GRAY50) {
			g.setColor(new java.awt.Color(128,128,128));
			g.fillRect(0,0,_w,_h);
		}
		else if(backFillingMode==GRAY75) {
			g.setColor(new java.awt.Color(192,192,192));
			g.fillRect(0,0,_w,_h);
		}		
		else if(backFillingMode==NONE) {
		}
		else {
			// Unknown modes leave the area as super.paintComponent left it and log the value.
			System.err.println("Unsupported background filling mode:"+backFillingMode);
		}
	}
	// Overrides the superclass's paintComponent() method:
	public void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		drawBackground(g);
		java.awt.Dimension dim = getSize();
		if(image!=null) {
			// AWT reports -1 for a width or height that is not known yet, for example while an
			// image passed to setImage is still loading.
			imageWidth=image.getWidth(this);
			imageHeight=image.getHeight(this);
			if(DEBUG)System.out.println("GPanel paint() w:"+dim.width+" h:"+dim.height+";  i.w:"+imageWidth+" i.h:"+imageHeight);
			if(drawMode ==STRECH) {
				g.drawImage(image, 0,0,dim.width,dim.height,0,0,imageWidth,imageHeight,this);
			}
			else if(drawMode ==ORIGIN) {
				g.drawImage(image, 0, 0, this);
			}
			else if(drawMode ==CENTER) {
				// Clamping to 0 anchors an image larger than the panel at the top left; a 600-wide
				// image in an 800-wide panel starts at x=100.
				int xOffset=(dim.width-imageWidth)/2;
				if(xOffset<0) xOffset=0;
				int yOffset=(dim.height-imageHeight)/2;
				if(yOffset<0) yOffset=0;
				g.drawImage(image, xOffset,yOffset,this);
			}
			else {
				g.drawImage(image, 0, 0, this);
			}
			if(DEBUG) {
				drawDebugInfo(g);
				System.out.println("draw image");
			}
				
		}
		else {
			if(showEmptyImageCross) {
				// The area is cleared first, so the cross is drawn over the panel's background
				// colour, not over the mosaic.
				g.clearRect(0, 0, dim.width, dim.height);
				g.setColor(java.awt.Color.red);
				g.drawLine(0, 0, dim.width, dim.height);
				g.drawLine(0, dim.height, dim.width, 0);
			}
		}
	}

	/**
	 * Returns the row below its text, where an override may continue writing.
	 */
	protected int  drawDebugInfo(java.awt.Graphics g) {
		g.setColor(java.awt.Color.red);
		g.drawString("Draw mode:"+drawMode+"; background filling:"+MOSAIC, 10, 20);
		return 30;
	}
	
	private void loadTiffData(byte[] data)throws Exception
	{
	}
	
	
	public void setImageURL(String urlString) throws java.net.MalformedURLException,java.io.IOException,Exception {
		// Malformed text throws from the URL constructor before any state changes.
		this.setImageURL(new java.net.URL(urlString));
	}
	
	public java.net.URL getImageUrl() {
		return imageURL;
	} 
	
	public void setImageURL_NOT_USED(java.net.URL url) throws java.net.MalformedURLException,java.io.IOException{
		gl.utilities.Util.retrieveFromUrl(url);
	}

	/**
	 * Blocks until the image has loaded, so its size is known when it is first painted. A null URL
	 * flushes and drops the current image. Repaints only while visible.
	 */
	public void setImageURL(java.net.URL url) throws Exception {
		if(DEBUG) {
			System.out.println("GraphicPanel setImageURL():"+url);
		}
		this.imageURL=url;
		if(imageURL!=null) {
			image = getToolkit().getImage(imageURL);
			if(image==null) {
				System.out.println("GraphicPanel null image");
				throw new Exception("GraphicPanel: null image");
			}
			java.awt.MediaTracker mt = new java.awt.MediaTracker(this);
			try {
				mt.addImage(image, 0);
				mt.waitForAll();
			  	System.out.println("GraphicPanel got image, w="+image.getWidth(this)+"; height="+image.getHeight(this));
			}
			catch(InterruptedException ex) {
				System.err.println("GraphicPanel InterruptedException exception");	
				throw new Exception("GraphicPanel InterruptedException exception");
			}
				
		}
		else if(image!=null) {
			System.out.println("GraphicPanel flush");
			image.flush();
			image=null;
		}
		if(this.isVisible()) {
			System.out.println("GraphicPanel visible");
			this.repaint();
		}
		else
			System.out.println("GraphicPanel not visible");
	}
	   
	/**
	 * Does not wait for loading; the panel, as image observer, is repainted as pixels arrive.
	 */
	public void setImage(java.awt.Image im) {
		image=im;
		if(this.isVisible()) {
			this.repaint();
		}
	}
	
	

	/**
	 * Takes one of ORIGIN, CENTER or STRECH; any other value draws at the origin.
	 */
	public void setDrawMode(int m) {
		drawMode =m;
		if(this.isVisible()) {
			this.repaint();
		}
	}

	public static void main(String[] args) {
		try {
			// Demo with debug output and the image stretched to the window.
			GraphicPanel panel = new GraphicPanel();
			panel.DEBUG=true;
			
			panel.setDrawMode(STRECH);
			panel.setImageURL("file:///E:\\Shared\\Datasets\\Spot Image 2006 - IRS P6\\FR\\Coverage_1\\European\\IR06_LI3_ORT_1O_20060910T110044_20060910T110106_DLR_15051_PREU.BIL\\out.png");
			
			panel.setPreferredSize(new java.awt.Dimension(800, 800));
			
			javax.swing.JFrame frame=new javax.swing.JFrame();
		    frame.addWindowListener(new java.awt.event.WindowAdapter() {
		      public void windowClosing(java.awt.event.WindowEvent evt) {
		        System.exit(0);
		      }
		    });
			
			
			java.awt.Dimension dimScreen=java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			frame.setLocation(dimScreen.width/2 - 200,dimScreen.height/4);
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		}
		catch(Exception e) {
			System.out.println("Error:"+e.getMessage());
			e.printStackTrace();
		}	
		
	}
	

}
