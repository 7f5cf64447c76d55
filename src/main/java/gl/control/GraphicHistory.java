/*
 * Draws a scrolling chart of the most recent numValues samples, kept in the ring buffer values
 * with valuesPos at the newest entry. A thread started by the constructor wakes every delay
 * milliseconds, optionally feeds a random test value, then repaints and shifts the buffer by
 * writing newValue into the next slot. Callers only set newValue through setIntValue or
 * setFloatValue, and each tick records it again until it changes or a requested return to zero
 * happens. Painting finds the maximum, rounds it up to the next power of ten for the vertical
 * scale and picks byte/s, Kb/s or Mb/s for the labels. The changing flag makes the thread skip its
 * work while the buffer is replaced or rescaled.
 */
package gl.control;

import gl.utilities.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GraphicHistory extends JPanel implements Runnable
{
  protected int maxTextWidth = 0;
  protected int textHeight = 0;

  public final static int LINE_TYPE = 0;
  public final static int BAR_TYPE = 1;
  public final static int FILLED_TYPE = 2;
  protected int drawingType = FILLED_TYPE;
  /**
   * Default buffer length; setNumMaxValues replaces the buffer with one of another length.
   */
  protected int MAX_NUM_VALUES = 150;
  protected int numValues = MAX_NUM_VALUES;
  protected double [] values;
  /**
   * Index of the newest sample; drawing walks backward from here.
   */
  protected int valuesPos = 0;
  protected double newValue = 0;
  protected double maxValue = -1;
  protected double minValue = -1;

  /**
   * Top of the vertical scale. It is a power of ten, or 0 when no sample is positive; -1 means it
   * has not been computed yet.
   */
  protected double currentMaxScaleValue = -1d;
  protected double newMaxScaleValue = -1d;

  protected String unitText = "byte/s";

  protected Thread historyRunner;

  protected Random random;
  protected boolean testMode = false;
  protected float testValue;
  /**
   * While set, run skips both repaint and shiftHistory.
   */
  protected boolean changing = false;
  protected int delay = 200;

  /**
   * Together with tickToZero, this lets one set value hold for a few ticks and then drop to zero
   * (see shiftHistory).
   */
  public boolean returnToZeroAtNextTick = false;
  protected int tickToZero = -1;


/**
 * Constructor
 *
 */
  public GraphicHistory() {
    setOpaque(true);
    values = new double[numValues];
    random = new Random();
    historyRunner = new Thread(this);
    historyRunner.start();

  }

  /**
   * Get unit used on vertical scale
   *
   * @return String
   */
  public String getUnit() {
      return unitText;
  }

  /**
   * Get the current value for the top of the vertical scale
   *
   * @return long
   */
  public long getTopScaleInUnit() {
      // Maps the power-of-ten scale top to a label number in the current unit. For example,
      // maxValue 5000 gives a scale of 10000 and the unit Kb/s, so the result is 10. Combinations
      // not listed return -1.
      if (unitText == "byte/s") {

          if (currentMaxScaleValue == 0) {
            return 1;
          }
          else
          if (currentMaxScaleValue == 10) {
            return 10;
          }
          else
          if (currentMaxScaleValue == 100) {
            return 100;
          }
          else
          if (currentMaxScaleValue == 1000) {
            return 1000;
          }
      }
      else if (unitText == "Kb/s") {
          if (currentMaxScaleValue == 1000*10) {
            return 10;
          }
          else
          if (currentMaxScaleValue == 1000*100) {
            return 100;
          }
          else
          if (currentMaxScaleValue == 1000*1000) {
            return 1000;
          }

      }
      else {
          if (currentMaxScaleValue == 1000*1000*10) {
            return 10;
          }
          else
          if (currentMaxScaleValue == 1000*1000*100) {
            return 100;
          }
          else
          if (currentMaxScaleValue == 1000*1000*1000) {
            return 1000;
          }
      }
      return -1;
  }

  /**
   * Get a value in the same unit
   *
   * @param d double
   * @return double
   */
  public double getValueInUnit(double d) {
      // Divides by 1024 per unit step; for example, 2048 byte/s shown in Kb/s is 2.0.
      if (unitText == "byte/s") {
          return d;
      }
      else
      if (unitText == "Kb/s") {
          return d/1024;
      }
      else {
        return d/1024/1024;
      }
  }

    /**
     * Acts only on messages that start with "transfer speed:" and end in one of the three units.
     * The text between them is parsed, so a non-numeric middle throws NumberFormatException.
     */
    public final void getFloatValueFromMessage (String message) {

      String str = "transfer speed:";

      if (message.startsWith(str)) {

        int prefixLength = str.length();

        if (message.endsWith("Mb/s")) {
          Float.parseFloat(message.substring(prefixLength,message.length()-"Mb/s".length()));
        }
        else
        if (message.endsWith("Kb/s")) {
          Float.parseFloat(message.substring(prefixLength,message.length()-"Kb/s".length()));
        }
        else
        if (message.endsWith("byte/s")) {
          Float.parseFloat(message.substring(prefixLength,message.length()-"byte/s".length()));
        }
      }
      else {
          System.err.println("getValueFromMessage: unexpected prefix"+message);
      }

    }

    /**
     * set the number of values shown
     *
     * @param n int
     */
    public void setNumMaxValues(int n) {
        // Old samples are dropped and the write position is reset to 0.
        changing = true;
          numValues = n;
          values = new double[numValues];
          valuesPos = 0;

        changing = false;
    }


    /**
     * Calculate suitable scale
     *
     */
    public void calculateScale() {
        // The unit thresholds are binary: below 1024 is byte/s, below 1048576 (1024*1024) is Kb/s,
        // and anything else is Mb/s. For example, 2048 gives Kb/s.
        if (maxValue < 1024)
          unitText = "byte/s";
        else
        if (maxValue >= 1024 && maxValue < 1048576)
          unitText = "Kb/s";
        else
	  unitText = "Mb/s";
    }

    /**
     * Recalculate the unit after a change of the maximum scale
     */
    public void currentMaxScaleChanged__() {
        calculateScale();
    }

    /**
     * Render control
     *
     * @param g Graphics
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        g.setColor(getBackground());
        g.fillRect(0,0,getSize().width,getSize().height);
        g.setColor(getForeground());
        drawHistory(g);

    }

    /**
     * Render the graph
     *
     * @param g Graphics
     */
    public void drawHistory(Graphics g ) {
      int xMax,xMin;

      int index;
      int x,y,lx,ly;
      double v;
      // Text metrics are measured at the first paint and cached. The label width is subtracted
      // from the chart width below.
      if (maxTextWidth == 0) {
        maxTextWidth = g.getFontMetrics().stringWidth("MAX:99.9999 "+unitText);
        textHeight = g.getFontMetrics().getHeight();
      }


      xMin = 2;
      xMax = getSize().width-2-maxTextWidth;
      // Horizontal pixels per sample. For example, width 600 with a text width of 120 gives xMax
      // 478, so (478-2)/150 ≈ 3.17.
      float inc = (float)(xMax-xMin)/(float)numValues;


      maxValue =(-99999);
      minValue = 99999;

      for (int i=0;i < numValues;i++) {


        if (maxValue < values[i]) {
          maxValue = values[i];

        }
        else if (minValue > values[i]) {
          minValue = values[i];
        }


    }


    newMaxScaleValue = 0;
    double log = 0;
    // Example: maxValue 350 gives a log of about 2.544, and floor(3.544) = 3, so the scale top is
    // 1000. Exactly 100 gives a log of 2, so the top is also 1000.
    if (maxValue > 0) {
        // next power of ten above the maximum
        log = log(maxValue,10);
        newMaxScaleValue = Math.pow(10,Math.floor(log+1d));
    }

    if (currentMaxScaleValue == -1) {
      currentMaxScaleValue = newMaxScaleValue;
    }
    else if (newMaxScaleValue != currentMaxScaleValue){
      currentMaxScaleValue = newMaxScaleValue;
      System.out.println("maxValue="+maxValue+"  currentMaxScaleValue="+ currentMaxScaleValue+"; log="+log+"; Math.floor(log + 1d)="+Math.floor(log+1d));
      calculateScale();
    }

    calculateScale();


      int height = (getSize().height-6);
      // Pixels per unit of value; y below is a bar's height measured up from the baseline at
      // height.
      double scale = height / currentMaxScaleValue;

      g.drawString("Cur:"+Util.format(getValueInUnit(values[valuesPos]),5,'0')+" "+unitText,xMax+5,getSize().height/2+textHeight);
      g.drawString("Max:"+Util.format(getValueInUnit(maxValue),5,'0')+" "+unitText,xMax+5,getSize().height/2-textHeight);

      // Start at baseline = height, right
      x = xMax;
      y=height;
      lx = xMax;
      ly = getSize().height -2; /*bottom*/
      g.setColor(Color.green);

      g.drawLine(2,height,x,y);/*Baseline*/
      g.drawLine(2,2,x,2);/*top of scale*/


      for (int i=0;i < numValues;i++) {
  	// Walks back from the newest sample with wraparound. For example, valuesPos 3 and i 5 give -2,
  	// which becomes 148 with 150 values.
  	index = valuesPos - i;
  	if (index < 0) {
  	  index += numValues;
  	}
  	// The newest sample sits at the right edge xMax, and older samples move left by inc each.
  	x = xMax - (int)(i*inc);
  	g.setColor(getForeground());

        try {
          v = values[index];
          y = (int)(scale * v);


          // lx (and ly for lines) hold the previous point, so each bar spans from this sample to
          // the next newer one; the first bar has width 0. A line starts from the bottom-right
          // corner.
          if (drawingType == BAR_TYPE) {
            g.drawRect(x, height-y, lx-x, y);
            lx = x;
          }
          else if (drawingType == FILLED_TYPE) {
            g.fillRect(x, height-y, lx-x, y);
            lx = x;
          }
          else if (drawingType == LINE_TYPE) {
            g.drawLine(lx,ly,x,height-y);
            lx = x;
            ly = height-y;
          }


        } catch (Exception e) {
          System.err.println("Error:"+e.toString()+"  i="+i+"   valuesPos="+valuesPos+"   buffPos="+index);
        }
      }

      //Draw scale marks
      for (int i=1; i < 10; i++) {
        // Nine dashed lines at each tenth of the height, with dashes 2 px long every 10 px.
        y = (int)(height / 10f*i);
        for (x = xMin + 5; x < xMax; x+=10) {  //10 pixels per mark
          g.drawLine(x,y,x+2,y);
        }
      }

      g.drawString(getTopScaleInUnit() + " " + unitText,xMax+5,12);

      g.drawString("0",xMax+5,getSize().height-12);


    }

    /**
     * Turn on or off test mode
     *
     * @param b boolean
     */
  public void setTestMode(boolean b) {
    testMode = b;
  }

  /**
   * Divides every stored sample by factor and relabels the unit, with the thread's work paused
   * meanwhile.
   */
  public void changeUnit_(float factor,String newUnit) {

	  changing = true;
	 for (int i=0; i < values.length; i++) {
		 values[i] = values[i]  / factor;
	 }
   unitText = newUnit;
	 changing = false;

  }

  public String getUnitText() {
  	return unitText;
  }

  /**
   * Called once per tick by run. It advances the ring position, wrapping to 0, then writes
   * newValue there, overwriting the oldest sample.
   */
  public void shiftHistory() {
  	 valuesPos++;
  	 if (valuesPos >= numValues)
  	       valuesPos = 0;


          // After a set with resetToZero, tickToZero counts down from 2. Two ticks still write the
          // value (2→1, then 1→0), and the third tick sets newValue to 0 and writes 0, provided no
          // new value is set in between.
          if (returnToZeroAtNextTick) {
            if (tickToZero == 0) {
              newValue = 0;
              returnToZeroAtNextTick = false;
            }
            else {
              tickToZero--;
            }
          }

  	 // write to buffer
  	 values[valuesPos] = newValue;

  }

  /**
   * Change of base; log(1000, 10) is 3 up to rounding.
   */
  public double log(double value, double base) {
    return Math.log(value) / Math.log(base);
  }

  public void setDrawStyle(int n) {
    drawingType = n;
  }

  /**
   * Loops for the life of the process; every exception, including interruption, is swallowed and
   * the loop goes on.
   */
  public void run() {
    int n = 0;
    while(true) {
      try {

      if(testMode) {
         // Random walk: each step adds a value in [-2, 8), and the result is clamped at 0.
         testValue += (Math.abs(random.nextFloat()) * 10f - 2f);
         if (testValue < 0f) {
  	    testValue = 0f;
         }
         setFloatValue(testValue,false);
      }
      if (!changing) {

      repaint();

      shiftHistory();
      }

      Thread.sleep(delay);
      }
    catch (Exception e) {};
    n++;
  }
}


  public void setIntValue(int v,String unit,boolean resetToZero) {
    setIntValue(v,resetToZero);
    System.out.println("change scale to:"+unit);

  }

  /**
   * Stores the value for the next tick, which writes it on every tick until it changes.
   * resetToZero arms the countdown with tickToZero 2.
   */
  public void setIntValue(int v, boolean resetToZero) {
    newValue =  (float)v;
    returnToZeroAtNextTick = resetToZero;
    tickToZero = 2;

  }


  public void setFloatValue(float v,String unit,boolean resetToZero) {
      System.err.println(" GraphicHistory setFloatValue : v="+v+"; unit="+unit+"; resetToZero="+resetToZero);
    setFloatValue(v,resetToZero);

  }

  public void setFloatValue(float v, boolean resetToZero) {
    newValue =  v;
    returnToZeroAtNextTick = resetToZero;
    tickToZero = 2;

  }


  /**
   * Opens a 600 by 200 window in test mode; closing it exits the process.
   */
  public static void main(String [] args)
  {

    try {


    JFrame frame = new JFrame("test");
    frame.setSize(new Dimension(600,200));
    frame.addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent e)
    {
       System.exit(0);
    }});

    GraphicHistory hist = new GraphicHistory();
    hist.setBackground(new Color(153,204,255));
    hist.setTestMode(true);

    frame.getContentPane().add(hist);
    frame.show();
    }
    catch (Exception e) {
      System.err.println("main error:"+e.toString()+"\n"+Util.getStackTrace(e));
    }
  }


}
