package gl.event;

import java.awt.event.ActionListener;

/** This interface is implemented by the classes that send
 * ActionEvents to the listeners they are given.
 */
public interface GLActionProvider
{
  public void addActionListener(ActionListener l);
  public void removeActionListener(ActionListener l);
}
