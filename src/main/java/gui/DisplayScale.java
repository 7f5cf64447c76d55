/*
 * A horizontal scroll bar that stores a real-valued level as an integer scaled by a multiplier. On
 * each adjustment it passes the level to its owning view when that view is a TestFrame or a
 * HistogramViewerFrame. setLevel and getLevel always scale by 1000, whatever mult the constructor
 * was given.
 */
package gui;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

import org.apache.log4j.Logger;

public class DisplayScale extends JScrollBar
{
	private static final Logger _log = Logger.getLogger(DisplayScale.class.getName());

    private Object view;
    private boolean canEdit=true;

   /**
    * Each bound is multiplied by mult and truncated, so HistogramViewerFrame's (0, 0.005, 0, 0.15,
    * 1000) gives value 0, extent 5 and range 0..150. The listener is added after setValues, so
    * construction fires no level change.
    */
   public DisplayScale(double d, double visibleAmount, double minimum, double maximum, double mult, Object view)
   {
        super(JScrollBar.HORIZONTAL);
        int initial = (int)(d * mult);
        int visible = (int)(visibleAmount * mult);
        int min = (int)(minimum * mult);
        int max = (int)(maximum * mult);
        setValues(initial, visible, min, max);
        _log.debug("DisplayScale.constructor; d="+d+"; initial="+initial+"; vivible="+visible+"; min="+min+"; max="+max+"; mult="+mult+"; i="+initial);
        setUnitIncrement(1);
        setPreferredSize(preferredSize());
        this.view=view;

        addAdjustmentListener(
           new AdjustmentListener()
           {
                public void adjustmentValueChanged(AdjustmentEvent adjustmentevent)
                {
                    _log.debug("DisplayScale.adjustmentValueChanged; min="+getMinimum()+" max="+getMaximum());
                    _log.debug("DisplayScale.adjustmentValueChanged; v="+getValue()+"; level="+getLevel());
                    if(view instanceof TestFrame) ((TestFrame)view).fireLevelChanged("V="+getLevel());
                    if(view instanceof HistogramViewerFrame) ((HistogramViewerFrame)view).fireStretchingLevelChange(getLevel());
                }
           }
        );
    }
    public void setCanEdit(boolean flag)
    {
        this.setEnabled(flag);
    }
    public final Dimension preferredSize()
    {
        return new Dimension(200, 16);
    }
    public final Dimension minimumSize()
    {
        return preferredSize();
    }
    /**
     * The scroll bar model clamps the value to minimum..maximum-extent, so 0.2 becomes 200 and
     * then 145. Only a changed value fires the listener.
     */
    public final void setLevel(double d)
    {
        _log.info("DisplayScale.setLevel; d="+d);
        setValue((int)(d * 1000D));
    }
    public final double getLevel()
    {
        double d = (double)getValue() / 1000D;
        _log.debug("DisplayScale.getLevel="+d);
        return d;
    }
}
