/*
 * Draws one channel of a histogram as a line graph inside a 15-pixel margin, with optional class
 * boundary lines and a mean line. It overlays the pixel translator curve and shows the count under
 * the mouse in a tooltip. paint recomputes the inner width and height that mouseMoved and
 * getToolTipLocation read, so those give plot-relative results only after the first paint. The
 * drawing order in paint decides what overlays what: background, axes, classes and mean, histogram
 * curve, translator curve, then text.
 */
package gui;

import zenvaLor.Histogram;
import zenvaLor.PixelTranslator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class HistogramCanvas extends JPanel implements MouseMotionListener
{
	private static final Logger _log = Logger.getLogger(HistogramCanvas.class.getName());

   /**
    * Inner plot size in pixels, the component size less two margins; zero until paint runs.
    */
   private int width;
   private int height;
   private Histogram histo;
   private PixelTranslator pxt;
   private int channel;
   /**
    * Class boundary values in colour-map index units; when null, neither the boundary lines nor
    * the mean line is drawn.
    */
   private int classes[];
   private final static Color meanColor;
   private final static Color classSeparatorColor;
   private final static Color backColor;
   private final static Color pixelTranslatorColor;
   private final static int MARGIN=15;
   private boolean DEBUG=false;
   /**
    * Last pointer position, null until the first mouse move.
    */
   private Point mouseCoords;
   /**
    * When false, the translator curve is left out of the plot.
    */
   public boolean canEdit=true;

    static
    {
        meanColor = Color.WHITE;
        classSeparatorColor = Color.yellow;
        backColor = Color.GRAY;
        pixelTranslatorColor = Color.cyan;
    }

   /**
    * The channel index also picks the curve colour: 0 red, 1 green, 2 blue. The placeholder
    * tooltip text is replaced on the first mouse move.
    */
   public HistogramCanvas(Histogram histogram, int i)
   {
      pxt = null;
      classes = null;
      histo = histogram;
      channel = i;
      addMouseMotionListener(this);
      setToolTipText("hello");
   }

    public void setCanEdit(boolean flag)
    {
        canEdit=flag;
        repaint();
    }

    /**
     * Before any mouse move, the tooltip sits at the centre of the plot size from the last paint.
     */
    public Point getToolTipLocation(MouseEvent mouseevent) {
        if(mouseCoords!=null)
        {
            return new Point(mouseCoords.x+5, mouseCoords.y+5);
        }
        else
            return new Point(width/2, height/2);
    }

   public void mouseDragged(MouseEvent mouseevent)
   {
   }

   /**
    * Maps the mouse x, measured from the curve's first pixel at MARGIN+1, to a colour-map index
    * with paintHisto's scale. For example, width 170, mouse x 100 and 256 bins give
    * (100-15-1)/(170-1)=0.497, which becomes index 127.
    */
   public void mouseMoved(MouseEvent mouseevent)
   {
        mouseCoords=mouseevent.getPoint();
        int x=mouseCoords.x-MARGIN;

        float ratio=(float)(x-1)/(float)(width-1);

        // Left of the curve the ratio is negative, and past the right edge it exceeds 1, so the
        // index then lies outside the colour map.
        int index=(int)((float)histo.getColorMapSize()*ratio);
        setToolTipText("at index="+index+"; value="+histo.getNumberAtColorValue(channel, index));

   }

   public final void setPixelTranslator(PixelTranslator pixeltranslator)
   {
      pxt = pixeltranslator;
      repaint();
   }

   public final Dimension preferredSize()
   {
      return new Dimension(200, 130);
   }

   public final Dimension minimumSize()
   {
      return preferredSize();
   }

   /**
    * Keeps the array as given and does not repaint; the next paint uses it.
    */
   public final void setClasses(int classValues[])
   {
      classes = classValues;
   }

   public final void paint(Graphics g)
   {
      super.paint(g);
      try
      {
         // For the preferred 200 by 130 size, the plot is 170 by 100 pixels.
         Dimension dimension = size();
         width = dimension.width - MARGIN*2;
         height = dimension.height - MARGIN*2;
         g.setColor(backColor);
         g.fillRect(MARGIN, MARGIN, width, height);
         g.setColor(Color.white);
         g.drawLine(MARGIN, MARGIN+height,      MARGIN,        MARGIN);
         g.drawLine(MARGIN, MARGIN+height,      MARGIN+width,  MARGIN+height);
         if(classes != null)
         {
            paintClasses(g, classes);
            paintHistoInfo(g);
         }

         paintHisto(g, histo, channel);
         if(pxt != null)
            paintPixelTranslator(g);
           g.setColor(Color.black);
         g.drawString("Mean: "+(float)histo.getMean(channel)*100F/100F, 10, 10);
         if(pxt != null)
                g.drawString("lut["+channel+"] left: "+pxt.getFirstNonZeroLutIndex(channel), 120, 10);
         else
                g.drawString("lut["+channel+"] left: "+"empty pxt", 120, 10);
         if(pxt != null)
                g.drawString("lut["+channel+"] right: "+pxt.getLastNonZeroLutIndex(channel), 240, 10);
         else
                g.drawString("lut["+channel+"] right: "+"empty pxt", 240, 10);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Channel numbers other than 0, 1 and 2 leave whatever colour the graphics already holds.
    */
   private final void paintHisto(Graphics g, Histogram histogram, int color)
   {
      switch(color)
      {
      case 0:
         g.setColor(Color.red);
         if(DEBUG) _log.debug("paintHisto RED ");
         break;

      case 1:
         g.setColor(Color.green);
         if(DEBUG) _log.debug("paintHisto GREEN ");
         break;

      case 2:
         g.setColor(Color.blue);
         if(DEBUG) _log.debug("paintHisto BLUE ");
         break;
      }
      int colorMapSize = histogram.getColorMapSize();
      int vmax = -1;
      // largest count that differs from the running maximum; used for vertical scaling
      int vmax1 = -1;
        // Counts equal to the running maximum at their turn never feed vmax1, so a lone peak does
        // not flatten the rest. For counts 5, 100, 3, 7, vmax ends at 100 while vmax1 ends at 7,
        // and the peak is drawn past the top.
        for(int index = 0; index < colorMapSize; index++)
         {
            if(DEBUG) _log.debug("@paintHisto histogram.getValue("+color+", "+index+")="+histogram.getNumberAtColorValue(color, index));
             if(histogram.getNumberAtColorValue(color, index) > vmax)
             {
                if(DEBUG) {_log.debug(" @@@@ paintHisto histogram.getValue("+color+", "+index+") BIGGER than "+vmax+" !!!");}
               vmax = histogram.getNumberAtColorValue(color, index);
             }
             if(histogram.getNumberAtColorValue(color, index) != vmax)
             {
                if(histogram.getNumberAtColorValue(color, index) > vmax1)
                {
                if(DEBUG) {_log.debug(" @@@@@@@@ paintHisto histogram.getValue("+color+", "+index+") BIGGER than "+vmax1+" !!!");}
                   vmax1 = histogram.getNumberAtColorValue(color, index);
                }
             }
         }
      // When every count matched the running maximum at its turn, such as steadily rising counts,
      // the scale falls back to the true maximum.
      if(vmax1 == -1)
         vmax1 = vmax;
      if(DEBUG) _log.debug("paintHisto histogram colorMapSize="+histogram.getColorMapSize()+"; vmax="+vmax+"; vmax1="+vmax1);
      if(DEBUG) _log.debug("paintHisto histogram width="+width+"; height="+height);
      // With width 170 and 256 bins, dx is 169/256, about 0.66 pixels per bin. With height 100 and
      // vmax1 7, a count of 7 maps to y 0, the top edge, because screen y grows downward.
      double dx = (double)(width - 1) / (double)(histogram.getColorMapSize());
      double dy = (double)(height - 1) / (double)vmax1;
      int x1 = 1;
      int y1 = (int)((height - 1) - histogram.getNumberAtColorValue(color, 0) * dy);
      for(int colorIndex = 1; colorIndex < histogram.getColorMapSize(); colorIndex++)
      {
         if(DEBUG) _log.debug("paintHisto histogram.getValue("+color+", "+colorIndex+")="+histogram.getNumberAtColorValue(color, colorIndex));
         int x2 = 1 + (int)((double)colorIndex * dx);
         int y2 = (int)((height - 1) - histogram.getNumberAtColorValue(color, colorIndex) * dy);
            g.drawLine(x1+MARGIN, y1+MARGIN, x2+MARGIN, y2+MARGIN);

             if(DEBUG) _log.debug("paintHisto histogram.getValue("+color+", "+colorIndex+") drawline:  x1="+(x1+MARGIN)+"  y1="+(y1+MARGIN)+"  x2="+(x2+MARGIN)+"  y2="+(y2+MARGIN));
         x1 = x2;
         y1 = y2;
      }

   }

    /**
     * Returns the counts for indices 1 to size-1, leaving out bin 0, so 256 bins give 255 values
     * with values[0] holding bin 1.
     */
    public int[] getHistogramValues(Histogram histogram, int channel)
    {
      int values[]=new int[histogram.getColorMapSize()-1];
      for(int colorIndex = 1; colorIndex < histogram.getColorMapSize(); colorIndex++)
      {
          values[colorIndex-1]=histogram.getNumberAtColorValue(channel, colorIndex);
      }
      return values;
    }

   /**
    * Places the mean on the same horizontal scale as the curve and puts its label 45 pixels below
    * the top, clear of the class labels at 15.
    */
   private final void paintHistoInfo(Graphics g)
      throws Exception
   {
      try
      {
         double d = (double)(width - 1) / (double)(histo.getColorMapSize());
         int x = 1 + (int)(histo.getMean(channel) * d);
         g.setColor(meanColor);
         g.drawLine(MARGIN+x, MARGIN, MARGIN+x, MARGIN+height - 1);
         g.drawString( ""+(int)histo.getMean(channel), MARGIN+x+2, MARGIN+45);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Each boundary is drawn as a yellow vertical line at its colour-map index, with the value
    * printed beside it.
    */
   private final void paintClasses(Graphics g, int classValues[])
      throws Exception
   {
      try
      {
         double d = (double)(width - 1) / (double)(histo.getColorMapSize());
         g.setColor(classSeparatorColor);
         for(int i = 0; i < classValues.length; i++)
         {
            int x = 1 + (int)(classValues[i] * d);
            g.drawLine(MARGIN+x, MARGIN, MARGIN+x, MARGIN+height - 1);
            g.drawString("" + classValues[i], MARGIN+x + 2, MARGIN+15);
         }

      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   private final void paintPixelTranslator(Graphics g)
   {
       if(!canEdit) return;

      double dx = (double)(width - 1) / (double)(histo.getColorMapSize());
      // The vertical scale uses the translator's own colour-map size, so an output equal to that
      // size reaches the top, while the horizontal scale follows the histogram bins.
      double dy = (double)(height - 1) / (double)(pxt.getColorMapSize());
      int x1 = 1;
      int y1 = (int)((height - 1) - pxt.getValue(channel, 0) * dy);
        g.setColor(pixelTranslatorColor);
        for(int k = 1; k < pxt.getColorMapSize(); k++)
        {
            int x2 = 1 + (int)((double)k * dx);
            int y2 = (int)((height - 1) - pxt.getValue(channel, k) * dy);
            g.drawLine(MARGIN+x1, MARGIN+y1, MARGIN+x2, MARGIN+y2);
            x1 = x2;
            y1 = y2;
        }
   }
}
