/*
 * Shows an undecorated, centered frame with a stretched image and a Hide button. With a positive
 * fade time, the constructor starts this object as a thread whose run loop lowers the window
 * opacity every 100 ms and finally hides the window. Opacity is set by reflection on
 * com.sun.awt.AWTUtilities; when that call fails the error is ignored, so the window stays opaque
 * until the loop ends. The shared running flag lets the Hide button or setVisible(false) end the
 * loop early.
 */
package gl.control;

import gl.panel.GraphicPanel;
import gl.utilities.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Splash screen used when application is loading
 */
public class  GLSplashScreen extends JFrame implements Runnable {
  private Image background;
  private GraphicPanel gPanel;
  private JLabel label;
  private JPanel panel;
  private JPanel contPanel;
  private JButton closeButton;
  private int fadeOutSec;
  private float currentOpacity = 1f;
  private boolean running = false;


  /**
   * The fade thread starts here, before the window is shown, so the fade time counts from
   * construction. A t of zero or less starts no thread.
   */
  public GLSplashScreen(String title, Image im, int t) {
    this(title,im);
    this.fadeOutSec = t;
    if (t > 0) (new Thread(this)).start();

  }

  public GLSplashScreen(String title, Image im) {
    super(title);
    this.background = im;
    setUndecorated(true);

    Container cont = getContentPane();
    cont.setLayout(new BorderLayout());  //GraphicPanel need borderlayout

    contPanel = new JPanel(new BorderLayout());
    contPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    gPanel = new GraphicPanel();
    gPanel.setDrawMode(GraphicPanel.STRECH);
    gPanel.setImage(background);

    // The preferred size is the image's own size, so pack fits the window around it.
    if (background != null)
        gPanel.setPreferredSize(new Dimension(background.getWidth(getContentPane()),background.getHeight(getContentPane())));

    // Show Image
    contPanel.add(gPanel, BorderLayout.CENTER);

    panel = new JPanel(new GridBagLayout());

    // The hide button
    closeButton = new JButton("Hide");
    closeButton.setFont(new Font("Dialog", Font.BOLD, 10));
    // Clearing running first makes a fade thread stop at its next check before the frame is
    // disposed.
    closeButton.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent evt) {
            running = false;
            hide();
            dispose();
       }
    });

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.weightx = 0.25;
    gridBagConstraints.insets = new Insets(0, 2, 0, 2);

    panel.add(closeButton,gridBagConstraints);

    contPanel.add(panel,BorderLayout.SOUTH);

    cont.add(contPanel,BorderLayout.CENTER);

    pack();
    gPanel.repaint();
    // Centering comes after pack so that the final window size is known.
    WindowUtils.centerWindow(this);

  }

  /**
   * Only hiding clears running, so a fade already in progress stops at its next check; showing
   * leaves it running.
   */
  public void setVisible(boolean b) {
    super.setVisible(b);
    if (!b) running = false;

  }

  /**
   * tick is the number of 100 ms steps. For example, fadeOutSec 3 gives 30 steps with opacStep
   * 1/30, so opacity falls from 1 to about 0 over three seconds. The loop leaves early once
   * running is cleared, and the window is hidden at the end either way.
   */
  public void run() {
    running = true;
    float tick = fadeOutSec / 0.1f;
    float opacStep = 1.0f/tick;

    while(tick > 0 && running) {
      try {
        tick--;
        currentOpacity -= opacStep;
        setOpacity(this, currentOpacity);
        Thread.sleep(100);
      }catch(Exception e) {}
    }

    setVisible(false);

  }

  /**
   * Looks up setWindowOpacity by name on every call. Any failure of the lookup or the invocation
   * is caught and ignored, leaving the opacity unchanged.
   */
  public void setOpacity(Window window, float v) {
    try {

      Class utilsClass = Class.forName("com.sun.awt.AWTUtilities");
      Method mSetWindowOpacity = utilsClass.getMethod(
          "setWindowOpacity",
          new Class [] {Window.class, Float.TYPE });
      mSetWindowOpacity.invoke(
          null, new Object[] { window, Float.valueOf(v) });

    }

    // opacity not supported: ignore
    catch (NoSuchMethodException ex) {
    }
    catch (SecurityException ex) {
    }
    catch (ClassNotFoundException ex) {
    }
    catch (IllegalArgumentException ex) {
    }
    catch (IllegalAccessException ex) {
    }
    catch (InvocationTargetException ex) {
    }
  }

  public void setImageURL(URL url) throws Exception {
    gPanel.setImageURL(url);
  }

  public void setImage(Image im) {
      gPanel.setImage(im);
  }

  /**
   * main
   *
   * @param args String[]
   */
  public static void main(String[] args) {
      // A blank image with a fade time of -1, so no fade thread runs and the splash stays until
      // Hide is pressed.
      Image im = new BufferedImage(300,200, BufferedImage.TYPE_INT_ARGB);

      (new GLSplashScreen("Test",im,-1)).setVisible(true);
  }
}
