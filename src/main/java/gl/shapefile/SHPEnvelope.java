package gl.shapefile;

import gl.gis.Extend;

/**
 * A bounding box in degrees: west and east are longitudes, north and south latitudes.
 */
public class SHPEnvelope
{
	public double west;
	public double east;
	public double north;
	public double south;

	public SHPEnvelope(double west, double east, double north, double south)
	{
		this.west=west;
		this.east=east;
		this.north=north;
		this.south=south;
	}

	/**
	 * @return the same box as an Extend (x the longitude, y the latitude)
	 */
	public Extend toExtend()
	{
		return new Extend(west, east, south, north);
	}
}
