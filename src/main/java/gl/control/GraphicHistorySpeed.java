/*
 * Starts the inherited chart with byte/s as its unit and adds a demo entry point; sampling,
 * scaling and drawing are all inherited.
 */
package gl.control;

import gl.utilities.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class GraphicHistorySpeed extends GraphicHistory {


  public GraphicHistorySpeed() {
    super();
    unitText = "byte/s";

  }


  /**
   * Opens a 600 by 200 window with test mode on, so the background thread feeds random values;
   * closing the window exits the process.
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

    GraphicHistorySpeed hist = new GraphicHistorySpeed();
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
