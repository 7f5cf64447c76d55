/*
 * Plots one array of integer, double or float samples as a line graph inside a margin. It draws
 * the graph into a cached ARGB image, and paintComponent copies that image onto the panel. The
 * setValues overloads pick the active data type, which then decides the array, the limits and the
 * getters used everywhere else; the limit setters throw when their type differs from it. The
 * cached image is rebuilt when the size changes, when none exists yet, or after setXLines or
 * setValues(int[]) raise recreateMemImage and repaint. Moving the mouse over integer data sets a
 * tooltip naming the sample under the pointer.
 */
package gl.panel;

public class GraphPanel extends GraphicPanel implements java.awt.event.MouseMotionListener {
	/**
	 * Cached rendering of the graph, created by createMemImage at the panel's current _width by
	 * _height and drawn by paintComponent.
	 */
	protected java.awt.image.BufferedImage offscreenImage;
	/**
	 * Raised by setXLines and setValues(int[]) so the next paint rebuilds the image;
	 * createMemImage clears it at its end.
	 */
	private boolean recreateMemImage = false;
	/**
	 * Names indexed by the DATA_TYPES_* constants below.
	 */
	public static final String[] DATA_TYPES = {"Integer","Double","Float"};
	public static final int DATA_TYPES_INTEGER= 0;
	public static final int DATA_TYPES_DOUBLE= 1;
	public static final int DATA_TYPES_FLOAT= 2;
	
	/**
	 * Chooses which of the three sample arrays and min/max pairs are in use; each setValues
	 * overload sets it.
	 */
	protected int data_type=DATA_TYPES_INTEGER;
	protected double[] xValues;
	protected double[] ydValues;
	protected float[] yfValues;
	protected int[] yiValues;
	
	
	/**
	 * Sample indices to mark with red vertical lines; setValues(int[]) replaces them with a single
	 * mark at 127.
	 */
	protected int[] xLines;
	
	protected double xdMin,xdMax;
	protected double ydMin,ydMax;
	
	protected float xfMin,xfMax;
	protected float yfMin,yfMax;
	
	protected int xiMin,xiMax;
	protected int yiMin,yiMax;
	
	private final static java.awt.Color backColor=java.awt.Color.white;
	/**
	 * Gap in pixels between the panel edge and the plot area, used on each side.
	 */
	protected int MARGIN =15;
	public GraphPanel() {
		super();
		// Turned off because createMemImage draws its own red cross when the data is empty.
		this.showEmptyImageCross=false;
		addMouseMotionListener(this);
	}
	
	// the range of X is the length of the values!
	// so y range defined Range of Y, or Resolution
	public int getXRange() {
		// Returns the length of the active array, -1 when that array is null and -2 for an unknown
		// type, so loops bounded by it then run zero times.
		if(data_type==DATA_TYPES_INTEGER) {
			if(yiValues!=null)return yiValues.length;
			else
				return -1;
		}
		else if(data_type==DATA_TYPES_DOUBLE) {
			if(ydValues!=null)return ydValues.length;
			else
				return -1;
		}
		else if(data_type==DATA_TYPES_FLOAT) {
			if(yfValues!=null)return yfValues.length;
			else
				return -1;
		}
		else
			return -2;
	}
	
	public void setXLines(int[] l) {
		// Marks are placed at index times xStep, so these values are sample indices, not pixels;
		// null draws no marks.
		xLines=l;
		recreateMemImage=true;
		this.repaint();
	}
	
	/**
	 * Last pointer position, set by mouseMoved.
	 */
	protected java.awt.Point mouseCoords;
	public void mouseDragged(java.awt.event.MouseEvent e) {
	}
	/**
	 * Maps the pointer x to a fraction of the plot width and then to a sample index: in a panel
	 * 800 wide, x=400 gives 385/770 = 0.5, and with 256 integer samples n is 128. Only integer
	 * data names a value; the other types show the fraction alone.
	 */
	public void mouseMoved(java.awt.event.MouseEvent e) {
		mouseCoords=e.getPoint();
		int xOffset=mouseCoords.x-MARGIN;
		if(DEBUG)System.out.println("createMemImage: at mouse: mouseCoords="+mouseCoords);
		float xPercent=((float)xOffset)/(_width-MARGIN*2);
		if(DEBUG)System.out.println("createMemImage: at mouse: xPercent="+xPercent);
		// A pointer left of the margin gives a negative fraction and leaves the tooltip as it was.
		if(xPercent>=0) {
			String value="";
			if(data_type==DATA_TYPES_INTEGER && yiValues!=null) {
				int n=(int)(yiValues.length*xPercent);
				if(n>=0 && n< yiValues.length) {
					if(DEBUG)System.out.println("createMemImage: at mouse: n="+n);
					value="value["+n+"]="+yiValues[n];
				}
			}
			// Multiplying by 1000, truncating and dividing keeps three decimals, so 0.51234 shows
			// as 0.512.
			this.setToolTipText("at mouse: xPercent="+((int)(xPercent*1000))/1000f+"; "+value);
		}
	}

	
	
	
	/**
	 * Limits act only when min and max differ; otherwise createMemImage uses the samples' own
	 * extremes. Each setter needs its own type to be active, and none repaints, so the limits show
	 * at the next rebuild.
	 */
	public void setYMinLimit(float v )throws Exception {
		if(data_type!=DATA_TYPES_FLOAT) throw new Exception("can not set INTEGER limit when values are:"+data_type);
		yfMin=v;
	}
	public void setYMaxLimit(float v )throws Exception {
		if(data_type!=DATA_TYPES_FLOAT) throw new Exception("can not set INTEGER limit when values are:"+data_type);
		yfMax=v;
	}
	public void setYMinLimit(double v )throws Exception {
		if(data_type!=DATA_TYPES_DOUBLE) throw new Exception("can not set INTEGER limit when values are:"+data_type);
		ydMin=v;
	}
	public void setYMaxLimit(double v )throws Exception {
		if(data_type!=DATA_TYPES_DOUBLE) throw new Exception("can not set INTEGER limit when values are:"+data_type);
		ydMax=v;
	}
	public void setYMinLimit(int v )throws Exception {
		if(data_type!=DATA_TYPES_INTEGER) throw new Exception("can not set INTEGER limit when values are:"+data_type);
		yiMin=v;
	}
	public void setYMaxLimit(int v )throws Exception {
		if(data_type!=DATA_TYPES_INTEGER) throw new Exception("can not set INTEGER limit when values are:"+data_type);
		yiMax=v;
	}
	
	/**
	 * Sets the integer limits without a type check or repaint; they apply when the image is next
	 * rebuilt.
	 */
	public void setYRange(int v1,int v2) {
		yiMin=v1;
		yiMax=v2;
	}
	
	public void setValues(double[] v) {
		data_type=DATA_TYPES_DOUBLE;
		ydValues=v;
		// Draws at once instead of flagging a repaint. Before the first paint the sizes are still
		// -1, so createMemImage returns and paintComponent builds the image once it finds none.
		createMemImage();
	}
	public void setValues(float[] v) {
		data_type=DATA_TYPES_FLOAT;
		yfValues=v;
		createMemImage();
	}
	public int[] getIValues()throws Exception {
		if(data_type!=DATA_TYPES_INTEGER) throw new Exception("can not get INTEGER values when data type is:"+data_type);
		// Hands out the array itself, so changes to it appear at the next rebuild.
		return yiValues;
	}
	public void setValues(int[] v) {
		data_type=DATA_TYPES_INTEGER;
		yiValues=v;
		// Every new integer series resets the marks to one line at index 127.
		xLines= new int[1];
		xLines[0]=127;
		recreateMemImage=true;
		this.repaint();
	}
	
	
	
	// Overrides the superclass's paintComponent() method:
	public void paintComponent(java.awt.Graphics g) {
		// The base class paints the background, mosaic by default, under the cached image.
		super.paintComponent(g);
		java.awt.Dimension dim = getSize();
		if (dim.width > 0 && dim.height > 0) {
			if (offscreenImage == null)
				recreateMemImage = true;

			// _width and _height start at -1, so the first paint at a real size always counts as a
			// resize.
			if (dim.height != _height || dim.width != _width) {
				_height = dim.height;
				_width = dim.width;
				System.out.println("paintComponent: resized");
				recreateMemImage = true;
			}
			if (recreateMemImage){
				createMemImage();
			}
			// Drawn at the cached size, which the check above keeps equal to the current size.
			g.drawImage(offscreenImage, 0, 0, _width, _height, this);
			if(DEBUG){}
		}
	}


    public java.awt.image.BufferedImage getOffscreenImage(){
       return offscreenImage;
    }

	protected void createMemImage() {
		// Draws in layers: the empty cross or background, the labels, the zero line, the polyline,
		// then the red marks. While the size is unknown it returns and leaves the cache unchanged.
		if(_height<=0 || _width<=0) return;
		offscreenImage = new java.awt.image.BufferedImage(_width, _height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D offscreenGraphics = offscreenImage.createGraphics();
		boolean empty=false;
		// Only the active array counts; arrays of the other types are ignored.
		if(data_type==DATA_TYPES_INTEGER && (yiValues==null || yiValues.length==0) )empty=true;
		if(data_type==DATA_TYPES_DOUBLE && (ydValues==null|| ydValues.length==0) )empty=true;
		if(data_type==DATA_TYPES_FLOAT && (yfValues==null|| yfValues.length==0) )empty=true;
		if( empty) {
			offscreenGraphics.setColor(java.awt.Color.red);
			offscreenGraphics.drawString("Empty: "+data_type, 5, 15);
			offscreenGraphics.drawLine(0, 0, _width , _height);
			offscreenGraphics.drawLine(0, _height , _width ,0);
		}
		else {
			// Limits and samples of the active data type. Limits left alike, such as the default
			// 0 and 0, give way to the samples' own lowest and highest value.
			double vMin=data_type==DATA_TYPES_DOUBLE?ydMin:data_type==DATA_TYPES_FLOAT?yfMin:yiMin;
			double vMax=data_type==DATA_TYPES_DOUBLE?ydMax:data_type==DATA_TYPES_FLOAT?yfMax:yiMax;
			if(vMin==vMax) {
				vMin=Double.MAX_VALUE;
				vMax=-Double.MAX_VALUE;
				for(int i=0;i<getXRange();i++) {
					vMin=Math.min(vMin,valueAt(i));
					vMax=Math.max(vMax,valueAt(i));
				}
			}
			offscreenGraphics.setColor(backColor);
			offscreenGraphics.fillRect(MARGIN, MARGIN, _width, _height);
			offscreenGraphics.setColor(java.awt.Color.white);
			offscreenGraphics.drawLine(MARGIN, MARGIN+_height, MARGIN  , MARGIN);
			offscreenGraphics.drawLine(MARGIN, MARGIN+_height, MARGIN  , MARGIN+_width);

			offscreenGraphics.setColor(java.awt.Color.black);
			// Integer data shows its limits without a decimal part.
			offscreenGraphics.drawString("Max:"+(data_type==DATA_TYPES_INTEGER?""+(int)vMax:""+vMax), 5, 15);
			offscreenGraphics.drawString("Min:"+(data_type==DATA_TYPES_INTEGER?""+(int)vMin:""+vMin), 5, _height-15);
			
			// Vertical pixels for the plot: a height of 800 with a margin of 15 gives 769.
			int yRange=_height-1-MARGIN*2;
			
			if(data_type==DATA_TYPES_INTEGER || data_type==DATA_TYPES_DOUBLE || data_type==DATA_TYPES_FLOAT) {
				double vRange=(vMax-vMin);
				System.out.println("createMemImage: values.length="+getXRange());
				System.out.println("createMemImage: max="+vMax+"; min="+vMin);
				System.out.println("createMemImage: yRange="+yRange+"; vRange="+vRange);
				offscreenGraphics.setColor(java.awt.Color.black);
				// Pixels per value unit. With range -100..512, 769/612 is about 1.2565. Samples all
				// alike leave no range and lie on one line.
				float pResolution=vRange==0?0:((float)yRange)/(float)vRange;
				double aValue=0;
				// calculate position of x axis.
				yOf_xAxis=(int) (_height-MARGIN-((float)(aValue-vMin)*pResolution));
				System.out.println("createMemImage: x axis y:"+yOf_xAxis+"; pResolution="+pResolution);
				offscreenGraphics.drawLine(MARGIN, yOf_xAxis,_width-MARGIN,yOf_xAxis);
				offscreenGraphics.drawString("0", 5, yOf_xAxis);

				int oldX=-1;
				int oldY=-1;
				
				// Horizontal pixels per sample: a width of 800 with 256 samples gives 769/256,
				// about 3.004.
				xStep= (((float)_width)-1-MARGIN*2)/getXRange();
				for(int i=0;i<getXRange();i++) {
					aValue=valueAt(i);
					int y=(int) (_height-MARGIN-((float)(aValue-vMin)*pResolution));
					// Each later sample joins the previous point; the first is drawn as a
					// one-pixel line, so a single sample still shows.
					if(i>0) {
						offscreenGraphics.drawLine(oldX, oldY,MARGIN+(int)(xStep*i),y);	
						oldX=MARGIN+(int)(xStep*i);
						oldY=y;
					}
					else {
						oldX=MARGIN+(int)(xStep*i);
						oldY=y;
						offscreenGraphics.drawLine(oldX, oldY, oldX, oldY);	
					}
				}

				offscreenGraphics.setColor(java.awt.Color.red);
				if(xLines!=null) {
					for(int i=0;i<xLines.length;i++) {
						// With xStep about 3.004, the mark at 127 lands at 15+381 = 396; it runs
						// from the zero line up to the top margin and has its index written below.
						int xOffset=MARGIN+(int)(xLines[i]*xStep);
						offscreenGraphics.drawLine(xOffset, yOf_xAxis, xOffset, MARGIN);
						offscreenGraphics.drawString(""+xLines[i], xOffset, yOf_xAxis+14);
					}
				}
			}
		}
		// Cleared on the empty branch too, so an empty series is not redrawn on every paint.
		recreateMemImage=false;
	}
	/**
	 * Pixel row of value 0 from the last rebuild.
	 */
	protected int yOf_xAxis;
	/**
	 * Pixel width per sample from the last rebuild; the marks reuse it.
	 */
	protected float xStep;

	/**
	 * The i-th sample of the active data type.
	 */
	protected double valueAt(int i) {
		// Not bounds-checked: callers keep i below getXRange().
		if(data_type==DATA_TYPES_DOUBLE) return ydValues[i];
		if(data_type==DATA_TYPES_FLOAT) return yfValues[i];
		return yiValues[i];
	}

	/**
	 * Builds 256 integer samples at level 100 with a stepped peak of 109 at indices 133 and 134
	 * and spikes of 255 at both ends, plotted over -100..512.
	 */
	public void test() {
		
		final int LEVEL=100;
		final int THEASHOLD=134;
		final int THEASHOLD_HIGHT=10;
		

		
		
		try {
			this.setYMaxLimit(256);
			this.setYMinLimit(0);
			// Replaces the 0..256 limits set just above, so the plot spans -100..512.
			this.setYRange(-100, 512);
			int[] v= new int[256];
			for(int i=0;i<v.length;i++)
				v[i]=100;
	
				
			v= new int[256];
			for(int i=0;i<v.length;i++)
				v[i]=LEVEL;
			// Narrower passes overwrite the middle of wider ones: hight 10 writes 100 over indices
			// 124..143, and hight 1 writes 109 at 133 and 134, which leaves a step pyramid.
			for(int hight=THEASHOLD_HIGHT;hight>0;hight--)
			{
				for(int j=THEASHOLD-hight;j<THEASHOLD;j++)
					v[j]=LEVEL+(THEASHOLD_HIGHT-hight);
				for(int j=THEASHOLD;j<THEASHOLD+hight;j++)
					v[j]=LEVEL+(THEASHOLD_HIGHT-hight);
			}
			
			v[0]=255;
			v[v.length-1]=255;
			for(int i=0;i<v.length;i++) {
				System.out.println("v["+i+"]:"+v[i]);
			}
			
			this.setValues(v);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	
	}
	

	
	protected int  drawDebugInfo(java.awt.Graphics g) {
		// Adds one line under the base-class debug text and returns the next free row.
		int y=super.drawDebugInfo(g);
		g.drawString("Hello: "+getName(), 10, y+=10);
		return y+10;
	}

	/**
	 * Opens an 800 by 800 window with the test series; closing the window ends the program.
	 */
	public static void main(String[] args) {
		try {
			GraphPanel panel = new GraphPanel();
			panel.setPreferredSize(new java.awt.Dimension(800, 800));
			panel.test();
			
			javax.swing.JFrame frame=new javax.swing.JFrame();
		    frame.addWindowListener(new java.awt.event.WindowAdapter() {
		      public void windowClosing(java.awt.event.WindowEvent evt) {
		        System.exit(0);
		      }
		    });
			
			
			java.awt.Dimension dimScreen=java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			// Places the frame 200 pixels left of the screen's horizontal middle and a quarter of
			// the way down.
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
