package gl.shapefile;

/**
 * Conversions between envelopes, Polygon1000 and lat lon texts.
 */
public class Utils
{
	/**
	 * The envelope as a rectangle in degrees times 1000, truncated like the shape points.
	 */
	public static Polygon1000 sHPEnvelopeToPolygon1000(SHPEnvelope env)
	{
		Polygon1000 poly=new Polygon1000();
		poly.addPoint((int) (env.west*1000), (int) (env.north*1000));
		poly.addPoint((int) (env.east*1000), (int) (env.north*1000));
		poly.addPoint((int) (env.east*1000), (int) (env.south*1000));
		poly.addPoint((int) (env.west*1000), (int) (env.south*1000));
		return poly;
	}

	/**
	 * @return the points in degrees as "lat lon lat lon ..."
	 */
	public static String polygonToLatLong1000(Polygon1000 poly)
	{
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<poly.npoints;i++)
		{
			if(i>0)
				builder.append(" ");
			builder.append(poly.ypoints[i]/1000.0);
			builder.append(" ");
			builder.append(poly.xpoints[i]/1000.0);
		}
		return builder.toString();
	}

	public static String shpEnvelopeToPolygonLatLonString(SHPEnvelope env)
	{
		return polygonToLatLong1000(sHPEnvelopeToPolygon1000(env));
	}
}
