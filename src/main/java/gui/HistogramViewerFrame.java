/*
 * A window with one histogram canvas and one class panel per colour channel, plus a contrast
 * slider, a level field and buttons. A level entered in the field or reached on the slider passes
 * through setStretchingLevel into the slider listener and on to fireStretchingLevelChange. That
 * method rebuilds every channel of the shared translator pxt through chainProcessForTranslator and
 * shows it on the canvases. A checkbox change in a class panel rebuilds just that channel. pxt
 * stays null until setPixelTranslator or the Default button fills it; the constructor shows only
 * defaultPxt.
 */
package gui;

import zenvaLor.Histogram;
import zenvaLor.Interval;
import zenvaLor.PixelTranslator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class HistogramViewerFrame extends JFrame
{
	private static final Logger _log = Logger.getLogger(HistogramViewerFrame.class.getName());
   /**
    * Owning application that receives translators, level changes and log text.
    */
   private ImageStretchApp imageStrechPannel;
   JButton hidelButton;
   JButton applyButton;
   JButton defaultButton;
   private Histogram histogram;
   private JRadioButton autoApply;
   /**
    * Translator for stretch level 0.005, built in the constructor and restored by Default.
    */
   private PixelTranslator defaultPxt;
   /**
    * Working translator whose channels chainProcessForTranslator rewrites in place.
    */
   private PixelTranslator pxt;
   /**
    * Per-channel auto-stretch flags, three entries. When a flag is set, the channel's class
    * interval is replaced by the histogram's stretched interval at slevel before the translator is
    * computed.
    */
   private boolean autoStretching[] = {
      false, false, false
   };
   /**
    * Current stretch level read by chainProcessForTranslator.
    */
   private double slevel=0D;
   private HistogramCanvas hCanvas[];
   private ChannelClasses hClasses[];
   private JTextField stretchingLevelTextField;
   private DisplayScale stretchingLevelScale;
   /**
    * While true, level changes are not reported to the application's stretchingLevelChanged.
    */
   private boolean adjusting=false;
   public boolean canEdit=true;
   /**
    * When false, the window ignores its close button, and level changes are also forwarded to the
    * application.
    */
   private boolean canClose=true;

   public HistogramViewerFrame(ImageStretchApp app, Histogram aHistogram, boolean canClose) throws Exception
   {
        super("Image histograms");
        getContentPane().setLayout(new BorderLayout());
        this.canClose = canClose;
        if(!this.canClose)
        {
            this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
        slevel=0D;
        imageStrechPannel = app;
        histogram = aHistogram;
        JPanel histoPanel = new JPanel();
        // One grid row per channel, each holding a canvas above its class panel.
        histoPanel.setLayout(new GridLayout(histogram.getColorRepresentation(), 1, 5, 5));
        hCanvas = new HistogramCanvas[histogram.getColorRepresentation()];
        hClasses = new ChannelClasses[histogram.getColorRepresentation()];
        histogram.clearLogInfo();
        for(int i = 0; i < histogram.getColorRepresentation(); i++)
        {
            JPanel jpanel = new JPanel();
            jpanel.setLayout(new BorderLayout());
            // The same class values feed both the canvas boundary lines and the class panel.
            int classes[] = histogram.getAllClassInChannel2(i);
            hCanvas[i] = new HistogramCanvas(histogram, i);
            hCanvas[i].setClasses(classes);
            jpanel.add("Center", hCanvas[i]);
            hClasses[i] = new ChannelClasses(this, classes, i);
            jpanel.add("South", hClasses[i]);
            histoPanel.add(jpanel);
        }

        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(new GridBagLayout());

        JPanel stretchLevelPanel = new JPanel();
        stretchLevelPanel.setLayout(new GridBagLayout());

        {
            GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
            gridbagconstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridbagconstraints1.anchor = GridBagConstraints.CENTER;
            gridbagconstraints1.gridx = 0;
            gridbagconstraints1.gridy = 0;
            gridbagconstraints1.weightx = 1.0D;
            gridbagconstraints1.weighty = 0.33D;
            gridbagconstraints1.insets = new Insets(2, 2, 2, 2);
            stretchLevelPanel.add(new Label("Contrast:"));
            // The field starts at 0.1 while the slider starts at 0; the field's value only takes
            // effect when Enter is pressed.
            stretchingLevelTextField = new JTextField("0.1");
            stretchingLevelTextField.addActionListener(new ActionListener()
            {
                    public void actionPerformed(ActionEvent actionevent)
                    {
                        stretchingLevelTextFieldActionPerformed(actionevent);
                    }
            }
            );

            // Scaled by 1000, this gives integers 0 to 150 with extent 5, so the highest level the
            // slider reaches is 0.145.
            stretchingLevelScale = new DisplayScale(0D, 0.005D, 0.0D, 0.15D, 1000D, this);
            gridbagconstraints1.gridy = 1;
            stretchLevelPanel.add(stretchingLevelScale, gridbagconstraints1);
            gridbagconstraints1.gridy = 2;
            stretchLevelPanel.add(stretchingLevelTextField, gridbagconstraints1);
        }
        JPanel stretchButtonsPanel = new JPanel();
        stretchButtonsPanel.setLayout(new FlowLayout());
        applyButton = new JButton("Apply");
        stretchButtonsPanel.add(applyButton);
        applyButton.addActionListener(
           new ActionListener()
           {
               public void actionPerformed(ActionEvent evt)
               {
                   jButtonApplyActionPerformed(evt);
               }
           }
        );

        defaultButton = new JButton("Default");
        stretchButtonsPanel.add(defaultButton);
        defaultButton.addActionListener(
           new ActionListener()
           {
               public void actionPerformed(ActionEvent evt)
               {
                   jButtonDefaultActionPerformed(evt);
               }
           }
        );
        JButton showLogHisto1Button = new JButton("List histogram info");
        stretchButtonsPanel.add(showLogHisto1Button);
        showLogHisto1Button.addActionListener(
           new ActionListener()
           {
               public void actionPerformed(ActionEvent evt)
               {
                   showLogHistoButtonActionPerformed(evt);
               }
           }
        );

        {
            GridBagConstraints gridbagconstraints5 = new GridBagConstraints();
            gridbagconstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridbagconstraints5.anchor = GridBagConstraints.CENTER;
            gridbagconstraints5.gridx = 0;
            gridbagconstraints5.gridy = 0;
            gridbagconstraints5.weightx = 1.0D;
            gridbagconstraints5.weighty = 0.33D;
            gridbagconstraints5.insets = new Insets(2, 2, 2, 2);
            controlsPanel.add(stretchLevelPanel, gridbagconstraints5);

            gridbagconstraints5 = new GridBagConstraints();
            gridbagconstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridbagconstraints5.anchor = GridBagConstraints.CENTER;
            gridbagconstraints5.gridx = 0;
            gridbagconstraints5.gridy = 1;
            gridbagconstraints5.weightx = 1.0D;
            gridbagconstraints5.weighty = 0.33D;
            gridbagconstraints5.insets = new Insets(2, 2, 2, 2);
            autoApply = new JRadioButton("Auto Apply");
            autoApply.setSelected(false);
            autoApply.setHorizontalAlignment(SwingConstants.CENTER);
            controlsPanel.add(autoApply, gridbagconstraints5);

            gridbagconstraints5 = new GridBagConstraints();
            gridbagconstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridbagconstraints5.anchor = GridBagConstraints.CENTER;
            gridbagconstraints5.gridx = 0;
            gridbagconstraints5.gridy = 2;
            gridbagconstraints5.weightx = 1.0D;
            gridbagconstraints5.weighty = 0.33D;
            gridbagconstraints5.insets = new Insets(2, 2, 2, 2);
            controlsPanel.add(stretchButtonsPanel, gridbagconstraints5);
        }

        this.setLayout(new BorderLayout());
        this.add(histoPanel, "Center");
        this.add(controlsPanel, "South");
        // 180 pixels for the controls plus 166 per channel; three channels give 340 by 678.
        resize(340, 180+166*aHistogram.getColorRepresentation());
        defaultPxt = histogram.getPixelTranslatorForStrech(0.005D);
        usePixelTranslator(defaultPxt);
    }

    public final ImageStretchApp getApp()
    {
        return imageStrechPannel;
    }
    /**
     * Enables or disables the buttons, Auto Apply and the slider, and passes the flag to each
     * class panel and canvas. The canvases hide their translator curve while the flag is false.
     */
    public void setCanEdit(boolean flag)
    {
        canEdit=flag;
        applyButton.setEnabled(canEdit);
        defaultButton.setEnabled(canEdit);
        autoApply.setEnabled(canEdit);
        stretchingLevelScale.setCanEdit(flag);
        for(int i = 0; i < histogram.getColorRepresentation(); i++)
        {
            hClasses[i].setCanEdit(canEdit);
            hCanvas[i].setCanEdit(canEdit);
        }
    }

    public void setAdjusting(boolean flag)
    {
        adjusting=flag;
    }

    private void jButtonHideActionPerformed(ActionEvent actionEvent)
    {
        setVisible(false);
    }

    /**
     * Puts a copy of the default translator into pxt, turns auto-stretch back on for every channel
     * and resets the level to 0. The true flag also sends pxt to the app.
     */
    private void jButtonDefaultActionPerformed(ActionEvent actionevent)
    {
        setPixelTranslator(defaultPxt);
        setCheckboxStateAndEnable(true, true);
        setStretchingLevel(0D, true);
    }

    /**
     * Does nothing without an application; otherwise it sets the application's wait cursor before
     * handing over pxt.
     */
    private void jButtonApplyActionPerformed(ActionEvent actionevent)
    {
        _log.info("HistogramViewer.jButtonApplyActionPerformed");
        if(imageStrechPannel == null)
            return;
        imageStrechPannel.setWaitCursor(true, "HistogramViewer.jButtonApplyActionPerformed");
        imageStrechPannel.setPixelTranslator(pxt, true);
    }

    /**
     * Appends the histogram's general info and processing info to the application's log, each
     * under a separator header.
     */
    private void showLogHistoButtonActionPerformed(ActionEvent actionevent)
    {
        _log.info("HistogramViewer.showLogHistoButtonActionPerformed");
        if(imageStrechPannel != null)
        {
            imageStrechPannel.log("\n################\ninfo:\n");
            imageStrechPannel.log(histogram.getInfo());
            imageStrechPannel.log("\n################\nProcess info:\n");
            imageStrechPannel.log(histogram.getProcessingInfo());
        } else
        {
            System.err.println("ERROR: HistogramViewer.showLogHistoButtonActionPerformed: imageStrechPannel is null");
        }
    }

    /**
     * Setting the slider fires its listener, which calls fireStretchingLevelChange and so this
     * method again with false. The second setValue holds the same integer and fires nothing, which
     * ends the loop. slevel and the field end up at the slider's truncated level, so 0.1234
     * becomes 0.123. If the slider already held that integer, no event fires, slevel keeps 0.1234
     * and no channel is rebuilt. With flag true, pxt is also sent to the application.
     */
    public final void setStretchingLevel(double level, boolean flag)
    {
        _log.info("HistogramViewer.setStretchingLevel: d="+level);
        slevel = level;
        stretchingLevelTextField.setText(""+level);
        stretchingLevelScale.setLevel(level);
        if(flag)
            imageStrechPannel.setPixelTranslator(pxt, flag);
    }

    /**
     * Stores a new PixelTranslator built from the argument as the default; nothing is redrawn.
     */
    public final void setDefaultPixelTranslator__(PixelTranslator pixeltranslator)
    {
        defaultPxt = new PixelTranslator(pixeltranslator);
    }

    /**
     * Builds a new PixelTranslator from the argument into pxt and shows it on every canvas.
     */
    public final void setPixelTranslator(PixelTranslator pixeltranslator)
    {
        pxt = new PixelTranslator(pixeltranslator);
        usePixelTranslator(pxt);
    }

    private final void usePixelTranslator(PixelTranslator pixeltranslator)
    {
        _log.info("HistogramViewer.usePixelTranslator");
        for(int i = 0; i < histogram.getColorRepresentation(); i++)
        {
            hCanvas[i].setPixelTranslator(pixeltranslator);
        }
    }

    /**
     * stretching sets each channel's auto-stretch flag and is also passed to each class panel's
     * setAllEnabled; boxesState goes to the panel's setState alongside it.
     */
    public final void setCheckboxStateAndEnable(boolean stretching,boolean boxesState)
    {
        for(int i = 0; i < histogram.getColorRepresentation(); i++)
        {
            autoStretching[i] = stretching;
            hClasses[i].setState(stretching,boxesState);
            hClasses[i].setAllEnabled(stretching);
        }
    }

    /**
     * The level is stored first because chainProcessForTranslator reads slevel. With Auto Apply
     * on, each channel's rebuild already sends pxt to the application, so the application receives
     * it once per channel, plus once more here when canClose is false.
     */
    public final void fireStretchingLevelChange(double d)
    {
        _log.info("HistogramViewer.fireStretchingLevelChange: d="+d);
        setStretchingLevel(d, false);
        for(int i = 0; i < histogram.getColorRepresentation(); i++)
        {
            chainProcessForTranslator(i);
        }
        usePixelTranslator(pxt);
        if(!canClose)
        {
            if(imageStrechPannel != null && autoApply.isSelected())
            {
                imageStrechPannel.setPixelTranslator(pxt, true);
            }
            if(imageStrechPannel != null && !adjusting)
                imageStrechPannel.stretchingLevelChanged(d);
        }
    }

    /**
     * Rebuilds only channel i of pxt and redraws that channel's canvas.
     */
    public final void fireChannelCheckboxChange(int i)
    {
        _log.info("HistogramViewer.fireChannelCheckboxChange: i="+i);
        chainProcessForTranslator(i);
        hCanvas[i].setPixelTranslator(pxt);
    }

    /**
     * Records the channel's auto-stretch flag before the rebuild so that chainProcessForTranslator
     * sees the new setting.
     */
    public final void fireStretchingCheckboxChange(int i, boolean flag)
    {
        _log.info("HistogramViewer.fireStretchingCheckboxChange: i="+i+"; flag="+flag);
        autoStretching[i] = flag;
        chainProcessForTranslator(i);
        hCanvas[i].setPixelTranslator(pxt);
    }

    /**
     * Starts from the interval chosen in the channel's class panel and swaps in the histogram's
     * stretched interval at slevel when auto-stretch is on. It then writes the result into channel
     * i of pxt.
     */
    private final void chainProcessForTranslator(int i)
    {
        Interval classes = hClasses[i].getClassesInterval();
        _log.info("HistogramViewer.chainProcessForTranslator: i="+i+"; interval="+classes);
        if(autoStretching[i])
        {
            classes=histogram.getStretchedIntervalInChannel(i, slevel, classes);
        }
        histogram.computeChannelTranslator(i, pxt, classes);
        if(autoApply.isSelected())
        {
            imageStrechPannel.setPixelTranslator(pxt, true);
        }
    }

   /**
    * Accepts only levels above 0 and at most (150-5)/1000 = 0.145, the slider's reachable top. A
    * value of 0.2 or 0 is ignored without a message, and text that is not a number prints a stack
    * trace.
    */
   private void stretchingLevelTextFieldActionPerformed(ActionEvent actionevent)
   {
      try
      {
         float value = Float.parseFloat(stretchingLevelTextField.getText());
         _log.info("HistogramViewer.stretchingLevelTextFieldActionPerformed: v="+value);
         if(value > 0.0F && value <= (stretchingLevelScale.getMaximum()-stretchingLevelScale.getVisibleAmount())/1000F)
         {
            _log.info("HistogramViewer.stretchingLevelTextFieldActionPerformed: v to be set="+value);
            setStretchingLevel(value, true);
         }
      }
      catch(Exception exception)
      {
         exception.printStackTrace();
      }
   }
}
