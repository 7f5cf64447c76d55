package gl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/** helpers for the Swing tests, which run under Xvfb */
public class SwingTestSupport
{
  public interface Step
  {
    void run() throws Exception;
  }

  /** runs step on the event dispatch thread and rethrows what it threw */
  public static void onEdt( final Step step) throws Exception
  {
    final Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait( () -> {
      try { step.run(); } catch( Exception e) { failure[0] = e; }
    });
    if( failure[0] != null) throw failure[0];
  }

  /** runs a main, lets the event queue run what it posted, and returns the frames it opened */
  public static List<Frame> runMain( Step main) throws Exception
  {
    List<Frame> before = Arrays.asList( Frame.getFrames());
    main.run();
    onEdt( () -> {});
    List<Frame> opened = new ArrayList<>();
    for( Frame frame : Frame.getFrames())
      if( !before.contains( frame)) opened.add( frame);
    return opened;
  }

  /** every component of that type inside c, depth first */
  public static <T> List<T> findAll( Container c, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    for( Component child : c.getComponents()) {
      if( type.isInstance( child)) found.add( type.cast( child));
      if( child instanceof Container) found.addAll( findAll( (Container)child, type));
    }
    return found;
  }

  public static <T> T find( Container c, Class<T> type)
  {
    return findAll( c, type).get( 0);
  }

  /** disposes the windows on the event dispatch thread */
  public static void dispose( List<? extends Window> windows) throws Exception
  {
    onEdt( () -> { for( Window w : windows) w.dispose(); });
  }

  /** waits up to timeoutMs for the condition, checking every 20 ms */
  public static boolean waitFor( java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeoutMs;
    while( !condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep( 20);
    return condition.getAsBoolean();
  }
}
