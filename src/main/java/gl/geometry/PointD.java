package gl.geometry;

/** a point of doubles, used by PolygonUtils for its computations */
public class PointD
{
  public double x;
  public double y;

  public PointD( double x, double y)
  {
    this.x = x;
    this.y = y;
  }
}
