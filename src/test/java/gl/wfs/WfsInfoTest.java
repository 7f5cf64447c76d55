/*
 * WfsInfo keeps a payload list that starts empty and holds objects of any type in adding order,
 * returning the same instance. getPayload outside the list throws, and its message tells an empty
 * list apart from one of a given size.
 */
package gl.wfs;

import static org.junit.Assert.*;

import org.junit.Test;

public class WfsInfoTest
{
  @Test
  public void payloads() throws Exception
  {
    WfsInfo info = new WfsInfo( "Paris");
    assertEquals( 0, info.getNumberOfPayload());
    assertGetFails( info, 0, "payload is empty");
    WfsInfo country = new WfsInfo( "France");
    info.addPayload( country);
    info.addPayload( "second");
    assertEquals( 2, info.getNumberOfPayload());
    assertSame( country, info.getPayload( 0));
    assertEquals( "second", info.getPayload( 1));
    assertGetFails( info, 2, "has size=2");
  }

  private static void assertGetFails( WfsInfo info, int index, String part)
  {
    try
    {
      info.getPayload( index);
      fail( "getPayload(" + index + ") must throw");
    }
    catch( Exception e)
    {
      assertTrue( e.getMessage(), e.getMessage().contains( part));
    }
  }
}
