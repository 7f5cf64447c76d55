package gl.gis;

/**
 * Spherical-earth helpers. Plain methods take and return radians, and the _degree variants take
 * and return degrees.
 */
public class EarthMath {
	
	/**
	 * This is a public, mutable value in radians, and changing it moves the latitude clamp for
	 * every caller. 0.001 rad is about 0.0573 degrees.
	 */
	public static float epsilon = 0.001f;
	public static final double PI = Math.PI; // 3.1415926535897932384626433832795;
	public static final double HALF_PI_D = PI/2; // 1.5707963267948966192313216916398;
	public final static double planetRadius = 6378137d; // earth radius in meters
	
	/**
	 * Arc length is radians times the radius. For example, 10 degrees is 0.174533 rad, which gives
	 * about 1,113,195 m.
	 */
	public static double spericalDistanceMeter(double rad) {
		return planetRadius * rad;
	}
	
	public static final double degToRad(final double d) {
		return Math.toRadians(d);
	}

	public static final float degToRad_(final float f) {
		return f * 0.01745329f;
	}

	public static final double radToDeg(final double d) {
		return Math.toDegrees(d);
	}

	public static final float radToDeg_(final float f) {
		return f * 57.29578f;
	}

	/**
	 * Clamps just inside the poles, so an input of 90 returns about 89.9427 and an input of -90
	 * returns about -89.9427.
	 */
	public static final double normalize_latitude_degree(double latitude) {
		latitude = degToRad(latitude);
		if (latitude > HALF_PI_D - epsilon)
			return radToDeg(HALF_PI_D - epsilon);
		else if (latitude < -HALF_PI_D + epsilon)
			return radToDeg(-HALF_PI_D + epsilon);
		else
			return radToDeg(latitude);
	}

	/**
	 * Ensures latitude is within +-half_pi. If out of bounds, just clip to
	 * +-half_pi.
	 */
	public static final double normalize_latitude(double latitude) {
		if (latitude > HALF_PI_D - epsilon)
			return HALF_PI_D - epsilon;
		else if (latitude < -HALF_PI_D + epsilon)
			return -HALF_PI_D + epsilon;
		else
			return latitude;
	}

	/**
	 * For example, 190 wraps to -170. Values already within [-180, 180] come back after the round
	 * trip through radians.
	 */
	public static final double wrap_longitude_degree(double d) {
		d = degToRad(d);
		if (d < -PI || d > PI) {
			d += PI;
			d %= (2 * PI);
			d += (d >= 0) ? -PI : PI;
		}
		return radToDeg(d);
	}

	/**
	 * Normalizes longitudes to (-pi,pi]
	 */
	public static final double wrap_longitude(double d) {
		// Shift by pi, take the remainder, then shift back. Java's % keeps the dividend's sign,
		// hence the conditional add. For example, -190 degrees (-3.316 rad) becomes 170 degrees.
		if (d < -PI || d > PI) {
			d += PI;
			d %= (2 * PI);
			d += (d >= 0) ? -PI : PI;
		}
		return d;
	}

	/**
	 * The angle between two points on a unit sphere with locations phi0 at the
	 * (latitude,longitude) respectively. This function is accurate for all
	 * distances and symmetric in phi0 and phi. This is approximately the great
	 * circle distance with radius = 1.
	 */
	public static final float spherical_distance_float(float phi0, float lambda0,
		float phi, float lambda) {
		// This is the haversine form, which stays accurate near zero distance. Float precision
		// still limits the result.
		float pdiff = (float) Math.sin((phi - phi0) / 2);
		float ldiff = (float) Math.sin((lambda - lambda0) / 2);
		float rval = (float) Math.sqrt(pdiff * pdiff + (float) Math.cos(phi0) * (float) Math.cos(phi) * (ldiff * ldiff));
		return 2 * (float) Math.asin(rval);
	}
	public static final double spherical_distance(double phi0, double lambda0,
		double phi, double lambda) {
		// The result is in radians on a unit sphere; spericalDistanceMeter converts it to meters.
		// For example, (0,0) to (0,pi/2) gives pi/2.
		double pdiff = Math.sin((phi - phi0) / 2);
		double ldiff = Math.sin((lambda - lambda0) / 2);
		double rval = Math.sqrt(pdiff * pdiff + Math.cos(phi0) * Math.cos(phi) * (ldiff * ldiff));
		return 2 * Math.asin(rval);
	}

	/**
	 * Compute the azimuth of the point (phi,lambda) with respect to the anchor
	 * point (phi0,lambda0) on a unit sphere. Angles should be in radians.
	 * 
	 * @return The azimuth between the anchor and query points in radians.
	 */
	public static final float spherical_azimuth_float(float phi0, float lambda0,
		float phi, float lambda) {
		float ldiff = lambda - lambda0;
		float cosphi = (float) Math.cos(phi);
		// atan2 gives the azimuth clockwise from north: 0 is north, pi/2 is east, pi is south.
		return (float) Math.atan2(cosphi * (float) Math.sin(ldiff),
			(float) Math.cos(phi0) * (float) Math.sin(phi) - (float) Math.sin(phi0) * cosphi
					* (float) Math.cos(ldiff));
	}
	
	public static final double spherical_azimuth(double phi0, double lambda0,
		double phi, double lambda) {
		double ldiff = lambda - lambda0;
		double cosphi = (float) Math.cos(phi);
		return Math.atan2(cosphi * (float) Math.sin(ldiff),
			Math.cos(phi0) * Math.sin(phi) - Math.sin(phi0) * cosphi
					* Math.cos(ldiff));
	}

	public static final double spherical_azimuth__(double ctrLat, double ctrLon,
			double pLat, double pLon) {
		double diffLon = pLon - ctrLon;
		double cosLat = Math.cos(pLat);
		return Math.atan2(cosLat * Math.sin(diffLon), Math.cos(ctrLat)
				* Math.sin(pLat) - Math.sin(ctrLat) * cosLat
				* Math.cos(diffLon));
	}

	/**
	 * The distance in meters between two points on the earth sphere. The
	 * points should be expressed in radians. This method uses the 'law of
	 * cosines', which is suitable for distances not too near zero.
	 */
	public static final double spherical_distanceMeter(double phi0, double lambda0,
			double phi1, double lambda1) {
		// With nearly identical points, rounding can push the acos argument just past 1, and acos
		// then returns NaN.
		return planetRadius * Math.acos(
			Math.cos(lambda0 - lambda1) * Math.cos(phi0) * Math.cos(phi1) +
			Math.sin(phi0) * Math.sin(phi1) );
	}

	public static final double spherical_distance__(double lat1, double lon1,
			double lat2, double lon2) {
		double latDiff = Math.sin((lat2 - lat1) / 2);
		double lonDiff = Math.sin((lon2 - lon1) / 2);
		double rVal = Math.sqrt(latDiff * latDiff + Math.cos(lat1)
				* Math.cos(lat2) * (lonDiff * lonDiff));
		return 2 * Math.asin(rVal);
	}

	public static LatLon getIntermediatePoint(LatLon start, LatLon end, float fraction) {
		double lon = 999999, lat = 999999;
		double d = spherical_distance(end.lat, end.lon, start.lat, start.lon);
		// equal points: every point between them is the start
		if (d == 0)
			return start.clone();
		// These are the slerp weights. A fraction of 0 yields start and 1 yields end. When sin(d)
		// is 0 (antipodal points), both weights become NaN or infinite.
		double A = Math.sin((1.0 - fraction) * d) / Math.sin(d);
		double B = Math.sin(fraction * d) / Math.sin(d);
		double x = A * Math.cos(start.lat) * Math.cos(start.lon) + B
				* Math.cos(end.lat) * Math.cos(end.lon);
		double y = A * Math.cos(start.lat) * Math.sin(start.lon) + B
				* Math.cos(end.lat) * Math.sin(end.lon);
		double z = A * Math.sin(start.lat) + B * Math.sin(end.lat);
		// Latitude and longitude are recovered from the Cartesian point, and both are in radians.
		lat = Math.atan2(z, Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
		lon = Math.atan2(y, x);
		return new LatLon(lat, lon);
	}

	public static void test() {
		LatLon coordCenter = new LatLon(0, 0);
		LatLon coordEast = new LatLon(0, degToRad(90));
		LatLon coordHalfSouth = new LatLon(degToRad(-45), 0);
		LatLon coordSouth = new LatLon(degToRad(-90), 0);
		LatLon coordNorth = new LatLon(degToRad(90), 0);
		LatLon coordWest = new LatLon(0, degToRad(-90));

		double res = spherical_azimuth(coordCenter.lat, coordCenter.lon, coordEast.lat, coordEast.lon);
		System.out.println("spherical_azimuth 90 east: rad=" + res);
		System.out.println("spherical_azimuth 90 east: deg="
				+ EarthMath.radToDeg(res));
		res = EarthMath.spherical_azimuth(coordCenter.lat, coordCenter.lon,
				coordHalfSouth.lat, coordHalfSouth.lon);
		System.out.println("spherical_azimuth 45 south: rad=" + res);
		System.out.println("spherical_azimuth 45 south: deg="
				+ EarthMath.radToDeg(res));

		System.out.println("");
		res = EarthMath.spherical_distanceMeter(coordCenter.lat,
				coordCenter.lon, coordEast.lat, coordEast.lon);
		System.out.println("spherical_distanceMeter 90 east =" + res);
		res = EarthMath.spherical_distanceMeter(coordCenter.lat,
				coordCenter.lon, coordHalfSouth.lat, coordHalfSouth.lon);
		System.out.println("spherical_distanceMeter 45 south =" + res);

		System.out.println("");
		res = EarthMath.spherical_distance(coordCenter.lat, coordCenter.lon,
				coordEast.lat, coordEast.lon);
		System.out.println("spherical_distance 90 east =" + res);
		res = EarthMath.spherical_distance(coordCenter.lat, coordCenter.lon,
				coordWest.lat, coordWest.lon);
		System.out.println("spherical_distance 90 west =" + res);
		res = EarthMath.spherical_distance(coordEast.lat, coordEast.lon,
				coordWest.lat, coordWest.lon);
		System.out.println("spherical_distance half earth =" + res);
		res = EarthMath.spherical_distance(coordNorth.lat, coordNorth.lon,
				coordSouth.lat, coordSouth.lon);
		System.out.println("spherical_distance half earth  2=" + res);
		
		LatLon test1 = new LatLon(degToRad(0), degToRad(0));
		LatLon test2 = new LatLon(degToRad(0), degToRad(10));
		res = EarthMath.spherical_distance(test1.lat, test1.lon, test2.lat,
				test2.lon);
		System.out.println("spherical_distance spherical_distance=" + res
				+ " deg=" + EarthMath.radToDeg(res) + " meters:"
				+ EarthMath.spericalDistanceMeter(res));
	}
	
	public static void main(String[] args) {
		test();
	}

}
