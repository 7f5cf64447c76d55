/*
 * Tests PolygonUtils on axis-aligned squares. The area must come out positive whichever way the
 * points run, and the centre of mass must land on the expected point. areaToPolygon must turn a
 * rectangular Area into a four-point polygon, and reversePolygonString reverses the order of
 * coordinate pairs.
 */
package gl.geometry;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;

import org.junit.Test;

public class PolygonUtilsTest
{
  /**
   * The flag only swaps the second and fourth corners, so the two variants run around the square
   * in opposite directions.
   */
  private static Polygon square( int x0, int y0, int size, boolean clockwise)
  {
    Polygon p = new Polygon();
    p.addPoint( x0, y0);
    if( clockwise) p.addPoint( x0, y0 + size); else p.addPoint( x0 + size, y0);
    p.addPoint( x0 + size, y0 + size);
    if( clockwise) p.addPoint( x0 + size, y0); else p.addPoint( x0, y0 + size);
    return p;
  }

  @Test
  public void areaAndCentreOfMass()
  {
    assertEquals( 4.0, PolygonUtils.PolygonArea( square( 0, 0, 2, false)), 0);
    // A 6 by 6 square gives 36 in the other direction too, so the result does not carry the sign
    // of the winding.
    assertEquals( 36.0, PolygonUtils.PolygonArea( square( 10, 20, 6, true)), 0);
    assertEquals( 0.0, PolygonUtils.PolygonArea( new Polygon()), 0);

    assertEquals( new Point( 1, 1), PolygonUtils.polygonCenterOfMass( square( 0, 0, 2, false)));
    assertEquals( new Point( 13, 23), PolygonUtils.polygonCenterOfMass( square( 10, 20, 6, true)));
    // Negative coordinates work the same way: corner -10, -20 plus half of 6 gives -7, -17.
    assertEquals( new Point( -7, -17), PolygonUtils.polygonCenterOfMass( square( -10, -20, 6, true)));
    assertEquals( new Point( -1, 3), PolygonUtils.polygonCenterOfMass( square( -2, 2, 2, false)));
    assertNull( PolygonUtils.polygonCenterOfMass( null));
  }

  @Test
  public void areaToPolygonKeepsTheOutline()
  {
    Area area = new Area( new Rectangle( 0, 0, 10, 10));
    // The intersection spans x 5 to 10 and y 2 to 6, a 5 by 4 rectangle with area 20.
    area.intersect( new Area( new Rectangle( 5, 2, 10, 4)));
    Polygon p = PolygonUtils.areaToPolygon( area);
    assertEquals( 4, p.npoints);
    assertEquals( 20.0, PolygonUtils.PolygonArea( p), 0);
    assertEquals( new Rectangle( 5, 2, 5, 4), p.getBounds());
  }

  @Test
  public void reversePolygonString()
  {
    assertEquals( "ULlon ULlat URlon URlat BRlon BRlat BLlon BLlat ULlon ULlat",
      PolygonUtils.reversePolygonString( "ULlon ULlat BLlon BLlat BRlon BRlat URlon URlat ULlon ULlat", " "));
    // Comma-separated input comes back joined by spaces, with the pairs in reverse order.
    assertEquals( "3 4 1 2", PolygonUtils.reversePolygonString( "1,2,3,4", ","));
    // With three values the expected result is the single pair 2 3, so an odd count does not keep
    // every value.
    assertEquals( "2 3", PolygonUtils.reversePolygonString( "1 2 3", " "));
  }
}
