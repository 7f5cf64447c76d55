/*
 * Describes an axis-aligned rectangle in which x is compared with longitude and y with latitude,
 * plus a flag saying whether the coordinates are meters or degrees. It supports point containment,
 * overlap tests, clipping to the common rectangle, and size and center queries. The overlap
 * operations throw when the two rectangles carry different unit flags.
 */
package gl.gis;

public class Extend {
	/**
	 * Affects only clone, toString and the unit check in intersects and intersection. contains
	 * ignores it.
	 */
	private boolean isMeter = false;

	public double minx = 0;
	public double maxx = 0;
	public double miny = 0;
	public double maxy = 0;

	private boolean DEBUG = false;

	public Extend() {}

	/**
	 * The four-argument constructor leaves isMeter false, that is, degrees.
	 */
	public Extend(double minx, double maxx, double miny, double maxy) {
		this.minx = minx;
		this.maxx = maxx;
		this.miny = miny;
		this.maxy = maxy;
	}

	public Extend(double minx, double maxx, double miny, double maxy, final boolean meter) {
		this.minx = minx;
		this.maxx = maxx;
		this.miny = miny;
		this.maxy = maxy;
		this.isMeter = meter;
	}

	public final boolean isMeter() {
		return isMeter;
	}

	public final Extend clone() {
		if (isMeter) {
			return new Extend(minx, maxx, miny, maxy, true);
		} else {
			return new Extend(minx, maxx, miny, maxy);
		}
	}

	public final boolean contains(LatLon d) {
		return contains(d.lat, d.lon);
	}

	/**
	 * All four edges are inclusive. For example, with x from 0 to 10 and y from 0 to 5, the point
	 * lat=5, lon=10 is contained.
	 */
	public final boolean contains(double lat, double lon) {
		if (DEBUG)
			System.out.println("Contains test if coords (lat="+lat+", lon="+lon+") is in:" + toString());
		if (lon >= minx && lon <= maxx && lat <= maxy && lat >= miny) {
			return true;
		}
		return false;
	}

	public final boolean intersects(Extend other) throws Exception {
		if (isMeter != other.isMeter) {
			throw new Exception("can not compare different UNIT");
		}
		// Edges are compared strictly, so rectangles that only share a border do not intersect.
		// For example, other.maxx == minx returns false.
		if (other.maxx <= minx) {
			return false;
		} else if (other.miny >= maxy) {
			return false;
		} else if (other.minx >= maxx) {
			return false;
		} else if (other.maxy <= miny) {
			return false;
		}
		return true;
	}

	public final Extend intersection(Extend r) throws Exception {
		if (isMeter != r.isMeter) {
			throw new Exception("can not compare different UNIT");
		}
		double x1, x2, y1, y2;
		
		if (DEBUG)System.out.println("max minx:" + minx + " " + r.minx + ":" + Math.max(minx, r.minx));
		x1 = Math.max(minx, r.minx);

		if (DEBUG)System.out.println("min maxx:" + maxx + " " + r.maxx + ":" + Math.min(maxx, r.maxx));
		x2 = Math.min(maxx, r.maxx);

		if (DEBUG)System.out.println("min maxy:" + maxy + " " + r.maxy + ":" + Math.min(maxy, r.maxy));
		// Here y1 is the upper bound and y2 the lower bound, the reverse of x1 and x2. That is why
		// the constructor receives (y2, y1). Example: [0,10]x[0,10] and [5,20]x[8,30] give x 5..10
		// and y 8..10.
		y1 = Math.min(maxy, r.maxy);

		if (DEBUG)System.out.println("max miny:" + miny + " " + r.miny + ":" + Math.max(miny, r.miny));
		y2 = Math.max(miny, r.miny);

		if (DEBUG)	System.out.println("Cliping extend bounds:" + x1 + "; " + x2 + " ;" + y1 + "; " + y2);
		// Returns null unless the overlap has strictly positive width and height, so touching
		// rectangles give null.
		if (x2 > x1 && y1 > y2) {
			return new Extend(x1, x2, y2, y1);
		}
		return null;
	}

	public final double getWidth() {
		return maxx - minx;
	}

	public final double getHeight() {
		return maxy - miny;
	}

	public final LatLon getCenter() {
		LatLon latLon = new LatLon();
		// Midpoint of each axis. For example, minx 2 and maxx 6 give lon 4.
		latLon.lon = minx + (maxx - minx) / 2;
		latLon.lat = miny + (maxy - miny) / 2;
		return latLon;
	}

	public String toString() {
		if (isMeter) {
			return "minx=" + minx + " maxx=" + maxx + " miny=" + miny + " maxy=" + maxy + " (in meter)";
		}
		return "minx=" + minx + " maxx=" + maxx + " miny=" + miny + " maxy=" + maxy + " (in degree)";
	}

}
