/*
 * Tests Extend bounding boxes, whose constructor order is minx, maxx, miny, maxy, as toString
 * shows. It covers overlap tests, intersection, point containment and centre.
 */
package gl.gis;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExtendTest
{
  @Test
  public void intersectsAndIntersection() throws Exception
  {
    Extend a = new Extend( 0, 10, 40, 50);
    Extend b = new Extend( 5, 20, 45, 60);
    assertTrue( a.intersects( b));
    Extend both = a.intersection( b);
    assertEquals( "minx=5.0 maxx=10.0 miny=45.0 maxy=50.0 (in degree)", both.toString());
    // LatLon(45, 10) sits on the intersection's corner, with lat 45 as y and lon 10 as x, so
    // boundaries count as inside.
    assertTrue( both.contains( new LatLon( 45, 10)));
    assertFalse( both.contains( 44.9, 7));
    // The centre's lat is (45 + 50) / 2.
    assertEquals( 47.5, both.getCenter().lat, 0);
  }

  @Test
  public void touchingOrApartBoxesDoNotIntersect() throws Exception
  {
    Extend a = new Extend( 0, 10, 40, 50);
    Extend touching = new Extend( 10, 20, 40, 50);
    Extend apart = new Extend( 0, 10, 51, 60);
    // Boxes that only share an edge at x=10 do not count as intersecting, and their intersection
    // is null.
    assertFalse( a.intersects( touching));
    assertNull( a.intersection( touching));
    assertFalse( a.intersects( apart));
    assertNull( a.intersection( apart));
  }

  @Test(expected = Exception.class)
  public void differentUnitsThrow() throws Exception
  {
    // The fifth argument switches the box out of degrees. Comparing boxes in different units
    // throws.
    new Extend( 0, 10, 0, 10).intersects( new Extend( 0, 10, 0, 10, true));
  }
}
