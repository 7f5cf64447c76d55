package gl.shapefile;

import java.awt.Polygon;

/**
 * A polygon whose integer coordinates are degrees times 1000 (x the longitude, y the latitude).
 */
public class Polygon1000 extends Polygon
{
}
