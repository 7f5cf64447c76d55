package gl.shapefile;

import java.awt.geom.Point2D;

/**
 * The parts of a shape: points[part][i], x the longitude and y the latitude.
 */
public class SHPPolyLine
{
	public int numParts;
	public Point2D.Double[][] points;
}
