/*
 * Shows a one-row progress strip: a message label, a min label, a progress bar of fixed width, a
 * max label and a blank spacer label, laid out left to right in a GridBagLayout. Two flags, on and
 * infoOn, track what is visible. setOff and setInfoOff hide parts of the strip, and the next
 * setValue or setMessage shows them again before updating, so callers never have to re-enable the
 * panel by hand. The bar's range and value pass straight through to the JProgressBar.
 */
package gl.control;

import gl.utilities.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ProgressPanel extends JPanel
{
  // Notification events
  public final static String PROGRESS_EVENT = "PROGRESS_EVENT";
  public final static String PROGRESS_INFO = "PROGRESS_INFO";
  
  //:::: GUI ::::
  private boolean on = true;
  /**
   * True while the message label is visible; setOn sets it, as does setInfoOn, and setOff and
   * setInfoOff clear it.
   */
  private boolean infoOn = true;
  /**
   * Read only in the constructor, so changing it after construction does not resize the bar.
   */
  public int pregressMinWidth = 100;  

  /** Creates new form ProgressPanel */
  public ProgressPanel()
  {
    initComponents();
    // Preferred, minimum and maximum are all set to the same 16-pixel-high size, so the layout
    // neither stretches nor squeezes the bar. The spare width goes to the message label, whose
    // column is the only one with a weightx.
    jProgressBar.setPreferredSize(new Dimension(pregressMinWidth, 16));
    jProgressBar.setMinimumSize(new Dimension(pregressMinWidth, 16));
    jProgressBar.setMaximumSize(new Dimension(pregressMinWidth, 16));
  }
  
  public void setMaximum(int max)
  {
    jProgressBar.setMaximum(max);
  }
  
  public void setMinimum(int min)
  {
    jProgressBar.setMinimum(min);
  }
  
  public void setValue(int value)
  {
    // A hidden strip is fully shown again, message label included, because setOn also sets infoOn.
    if(!on)
      setOn();    
    jProgressBar.setValue(value);
  }
  
  public void setMessage(String message)
  {
    // Also echoes the message to standard output, which the two-argument overload and setInfo_ do
    // not.
    System.out.println(message);
    if(!infoOn)
      setInfoOn();    
    // Resets the colour, so a colour set by the two-argument overload does not carry over to later
    // plain messages.
    jLabelInfo.setForeground(Color.black);
    jLabelInfo.setText(message);
  }
    
  public void setMessage(String message, Color color)
  {
    if(!infoOn)
      setInfoOn();    
    jLabelInfo.setForeground(color);
    jLabelInfo.setText(message);
  }
  
  public void setInfo_(String message)
  {
    setMessage(message, Color.black);
  }

  public void setMaxLabel(String text)  
  {
    jLabelMax.setText(text);
  }
  
  public void setMinLabel(String text)
  {
    jLabelMin.setText(text);
  }
  
  public void setInfoOn()
  {
    jLabelInfo.setVisible(true);
    infoOn = true;
  }
  
  public void setInfoOff()  
  {
    jLabelInfo.setVisible(false);
    infoOn = false;
  }
  
  /**
   * Also shows the message label, even if setInfoOff hid it on its own.
   */
  public void setOn()
  {
    jLabelMin.setVisible(true);
    jLabelMax.setVisible(true);
    jProgressBar.setVisible(true);
    jLabelInfo.setVisible(true);
    on = true;
    infoOn = true;
  }
  
  public void setOff()
  {
    jLabelMin.setVisible(false);
    jLabelMax.setVisible(false);
    jProgressBar.setVisible(false);
    jLabelInfo.setVisible(false);
    on = false;
    infoOn = false;
  }
  
  private void setMinimumDimension()
  {
    FontMetrics metric = jLabelMin.getFontMetrics(jLabelMin.getFont());
    int width = metric.stringWidth(jLabelMin.getText());
    metric = jLabelMin.getFontMetrics(jLabelMax.getFont());
    width += metric.stringWidth(jLabelMax.getText());
  }
  
  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    try
    {
      final JFrame frame = new JFrame("test");
      frame.setSize(new Dimension(600, 200));
      frame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          System.exit(0);
        }
      });
      ProgressPanel comp = new ProgressPanel();
      comp.setMessage("Hello              sefwESFW werwrf Hello              sefwESFW werwrf ");
      // Range 0..100; no value is set, so the bar starts at the JProgressBar default.
      comp.setMaximum(100);
      comp.setMinimum(0);
      frame.getContentPane().add(comp);
      frame.show();
    }
    catch (Exception e)
    {
      System.err.println("main error:" + e.toString() + "\n" + Util.getStackTrace(e));
    }
  }
   
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    java.awt.GridBagConstraints gridBagConstraints;

    jLabelInfo = new javax.swing.JLabel();
    jLabelMin = new javax.swing.JLabel();
    jLabelMax = new javax.swing.JLabel();
    jProgressBar = new javax.swing.JProgressBar();
    jLabel1 = new javax.swing.JLabel();

    setLayout(new java.awt.GridBagLayout());

    // No gridx is set, so this first component lands in column 0, left of the min label at column
    // 1. Its weightx of 1.0 makes it absorb all extra width.
    jLabelInfo.setText("Info");    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 0);
    add(jLabelInfo, gridBagConstraints);

    jLabelMin.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelMin.setText("min");    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 2);
    add(jLabelMin, gridBagConstraints);

    jLabelMax.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabelMax.setText("max");    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
    add(jLabelMax, gridBagConstraints);

    // The bar sits in column 2, between the min label (1) and the max label (3), so the labels
    // frame it.
    jProgressBar.setForeground(Color.orange);    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weighty = 1.0;
    add(jProgressBar, gridBagConstraints);

    // A single space in column 4 keeps a small gap after the max label.
    jLabel1.setText(" ");    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    add(jLabel1, gridBagConstraints);

  }
  
  
  // Variables declaration
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabelInfo;
  private javax.swing.JLabel jLabelMax;
  private javax.swing.JLabel jLabelMin;
  private javax.swing.JProgressBar jProgressBar;
  // End of variables declaration
  
  
}
