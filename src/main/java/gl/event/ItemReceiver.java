package gl.event;

/** This interface is used to send an event to a listener
 * when something new occurs.
 */
public interface ItemReceiver
{
  /** Handle a new object.
    * this method is called by the giver when it sends the client an object
    */
  public void newItem(Object i);
}
