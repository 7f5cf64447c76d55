package gl.geometry;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;

/** this class mangage polygon computation, such as the surface.
 */
public class PolygonUtils
{
  public static boolean debug = false;

  /**
   * Copies the int vertices into PointD and returns the absolute area. A polygon with no points
   * gives 0.
   */
  public static double PolygonArea( Polygon pg)
  {
    int n = pg.npoints;
    PointD[] polygon = new PointD[ n];
    for( int q=0; q<n; q++)
    {
      polygon[ q] = new PointD( pg.xpoints[ q], pg.ypoints[ q]);
      if( debug) System.out.println( "new PointD: x=" + polygon[ q].x + "; y=" + polygon[ q].y);
    }
    return PolygonArea( polygon, n);
  }

  public static Point polygonCenterOfMass( Polygon pg)
  {
    if( pg == null) return null;
    int n = pg.npoints;
    PointD[] polygon = new PointD[ n];
    for( int q=0; q<n; q++)
    {
      polygon[ q] = new PointD( pg.xpoints[ q], pg.ypoints[ q]);
    }

    double cx=0, cy=0, signedA2=0;
    double A = PolygonUtils.PolygonArea( polygon, n);
    double factor = 0;
    for( int i = 0; i<n; i++)
    {
      int j = (i+1) % n;
      factor = (polygon[i].x*polygon[j].y - polygon[j].x*polygon[i].y);
      cx += (polygon[i].x+polygon[j].x)*factor;
      cy += (polygon[i].y+polygon[j].y)*factor;
      signedA2 += factor;
    }
    // This is the centroid rule Cx = sum((xi+xj)*cross)/(6A), with A signed by the vertex order,
    // as the sums are. For the square (0,0),(2,0),(2,2),(0,2): A=4 and both sums are 24, so the
    // result is (24/24, 24/24) = (1,1).
    factor = 1.0 / (6.0*Math.copySign( A, signedA2));
    cx *= factor;
    cy *= factor;
    // The coordinates are rounded.
    return new Point( (int)Math.round( cx), (int)Math.round( cy));
  }

  /** shoelace formula, returns the absolute area of the polygon */
  public static double PolygonArea( PointD[] polygon, int n)
  {
    // For the square (0,0),(2,0),(2,2),(0,2) the cross terms are 0+4+4+0=8, and 8/2 gives an area
    // of 4. The vertex order only changes the sign, which abs removes.
    double area = 0;
    for( int i=0; i<n; i++)
    {
      int j = (i+1)%n;
      if( debug) System.out.println( "doing point:" + i + "; add area:" + polygon[ i].x*polygon[ j].y + "; substract area:" + polygon[ i].y*polygon[ j].x);
      area += polygon[ i].x*polygon[ j].y;
      area -= polygon[ i].y*polygon[ j].x;
    }
    area /= 2;
    return Math.abs( area);
  }

  /** converts an area to a polygon */
  public static Polygon areaToPolygon( Area area)
  {
    Polygon tmpPoly = new Polygon();

    // A null transform iterates the untransformed outline. Every subpath is appended to the same
    // polygon, and coordinates are truncated to int.
    PathIterator path = area.getPathIterator( null);

    while( !path.isDone())
    {
      pathToPolygon( path, tmpPoly);
      path.next();
    }

    return tmpPoly;
  }

  private static void pathToPolygon( PathIterator p_path, Polygon p_polygon)
  {
    double[] point = new double[2];

    // SEG_CLOSE carries no point, so it adds nothing to the polygon.
    if( p_path.currentSegment( point) != PathIterator.SEG_CLOSE)
      p_polygon.addPoint(( int)point[0], ( int)point[1]);
  }

  /** reversePolygonString( String s, String delimiter) returns a the string 's' where
    * the polygon coords has been reversed. using the delimitor 'delimiter'
    *
    * example: "ULlon ULlat BLlon BLlat BRlon BRlat URlon URlat ULlon ULlat" ->
    *           "ULlon ULlat URlon URlat BRlon BRlat BLlon BLlat ULlon ULlat"
    */
  public static String reversePolygonString( String s, String delimiter)
  {
    StringBuilder builder = new StringBuilder();
    String[] toks = s.split( delimiter);
    // Tokens are taken two at a time, from the end, as coordinate pairs. "a b c d" becomes "c d a
    // b". With an odd count the first token is dropped. The output is always joined with single
    // spaces, whatever the delimiter.
    for( int i=toks.length-1; i>0; i-=2)
    {
      if( builder.length() > 0) builder.append(" ");
      builder.append( toks[ i-1]);
      builder.append( " ");
      builder.append( toks[ i]);
    }
    return builder.toString();
  }

  private void test()
  {
    try
    {
      String delimiter = " ";
      String tmp = "ULlon ULlat BLlon BLlat BRlon BRlat URlon URlat ULlon ULlat ";
      System.out.println( "original:" + tmp);
      System.out.println( "original:" + reversePolygonString( tmp, " "));
    }
    catch( Exception e)
    {
      e.printStackTrace();
    }
  }

  public static void main( String[] args)
  {
    new PolygonUtils().test();
  }
}
