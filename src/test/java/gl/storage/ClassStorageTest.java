/*
 * Takes one ClassStorage through adding, describing, validating, reloading, re-adding and removing
 * classes, reading each status back after the step that sets it.
 */
package gl.storage;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClassStorageTest
{
  @Test
  public void keepsClassesWithTheirStatus() throws Exception
  {
    ClassStorage storage = new ClassStorage();
    storage.addClass( "list", java.util.ArrayList.class, "rt.jar", "phase1");
    storage.addClass( "map", java.util.HashMap.class, "rt.jar", "phase2");
    storage.setDescription( "map", "a map");
    assertFalse( storage.isValid( "list"));
    storage.setValid( "list", true);
    assertTrue( storage.isValid( "list"));
    assertEquals( "phase2", storage.getSubSource( "map"));
    assertEquals( "map", storage.getNameFromDescription( "a map"));
    storage.reloadClass( "list", java.util.LinkedList.class);
    assertEquals( java.util.LinkedList.class, storage.getAClass( "list"));

    // Adding again under a used name replaces the entry and clears its valid flag, which was set
    // true above.
    storage.addClass( "list", java.util.Vector.class, "other.jar", "phase3");
    assertFalse( storage.isValid( "list"));
    storage.removeClass( "map");
    try
    {
      // A lookup by the description of a removed class must throw, and the message must name that
      // description.
      storage.getNameFromDescription( "a map");
      fail( "a removed class must not be found");
    }
    catch( Exception e)
    {
      assertTrue( e.getMessage().contains( "a map"));
    }
  }
}
