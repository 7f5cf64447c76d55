/*
 * Exercises the EarthMath helpers in radians: great-circle distance and azimuth, interpolation
 * between two points, and conversion to metres. It also covers wrapping longitudes into range and
 * clamping latitudes short of the poles. Angles are compared within 1e-6.
 */
package gl.gis;

import static org.junit.Assert.*;

import org.junit.Test;

public class EarthMathTest
{
  private static final double E = 1e-6;

  @Test
  public void distances()
  {
    // A quarter turn of longitude along the equator is a quarter of a great circle, π/2.
    double d = EarthMath.spherical_distance( 0, 0, 0, EarthMath.HALF_PI_D);
    assertEquals( Math.PI / 2, d, E);
    // Pole to pole is half a great circle, π.
    assertEquals( Math.PI, EarthMath.spherical_distance( EarthMath.HALF_PI_D, 0, -EarthMath.HALF_PI_D, 0), E);
    assertEquals( d, EarthMath.spherical_distance_float( 0, 0, 0, (float) EarthMath.HALF_PI_D), 1e-5);
    // Ten degrees is about 0.1745329 rad, and 1113194.9 m divided by that puts the sphere's radius
    // at about 6378137 m.
    assertEquals( 1113194.9, EarthMath.spericalDistanceMeter( EarthMath.degToRad( 10)), 0.1);
    double lat = EarthMath.degToRad( 45), lon = EarthMath.degToRad( 7);
    double rad = EarthMath.spherical_distance( lat, lon, 0.2, 0.3);
    // spherical_distanceMeter must give the same metres as the radian distance converted with
    // spericalDistanceMeter.
    assertEquals( EarthMath.spericalDistanceMeter( rad), EarthMath.spherical_distanceMeter( lat, lon, 0.2, 0.3), 1e-3);
  }

  @Test
  public void intermediatePointTakesRadians()
  {
    // LatLon takes radians here. A quarter of the way from longitude 0 to 90° lands at 22.5° on
    // the equator.
    LatLon p = EarthMath.getIntermediatePoint( new LatLon( 0, 0), new LatLon( 0, EarthMath.HALF_PI_D), 0.25f);
    assertEquals( 0, p.lat, E);
    assertEquals( 22.5, EarthMath.radToDeg( p.lon), E);

    // equal points: the start itself, not NaN
    p = EarthMath.getIntermediatePoint( new LatLon( 0.5, 0.2), new LatLon( 0.5, 0.2), 0.5f);
    assertEquals( 0.5, p.lat, E);
    assertEquals( 0.2, p.lon, E);
  }

  @Test
  public void azimuth()
  {
    // Azimuth is measured from north: due east gives π/2 and due south gives π.
    assertEquals( Math.PI / 2, EarthMath.spherical_azimuth( 0, 0, 0, EarthMath.degToRad( 90)), E);
    assertEquals( Math.PI, EarthMath.spherical_azimuth( 0, 0, EarthMath.degToRad( -45), 0), E);
    assertEquals( 0, EarthMath.spherical_azimuth_float( 0, 0, 0.5f, 0), E);
    // This variant reports west as −π/2 rather than 3π/2.
    assertEquals( -Math.PI / 2, EarthMath.spherical_azimuth__( 0, 0, 0, -1), E);
  }

  @Test
  public void longitudeWrappingAndLatitudeClamp()
  {
    // 190° is 10° past the antimeridian, so it becomes −170°. Values already in range are returned
    // as they are.
    assertEquals( -170, EarthMath.wrap_longitude_degree( 190), E);
    assertEquals( 120, EarthMath.wrap_longitude_degree( 120), E);
    assertEquals( 170, EarthMath.radToDeg( EarthMath.wrap_longitude( EarthMath.degToRad( -190))), E);
    // 730° is two whole turns plus 10°.
    assertEquals( 10, EarthMath.radToDeg( EarthMath.wrap_longitude( EarthMath.degToRad( 730))), E);
    // 90° is pulled back to 89.9427°. That is 0.0573° short of the pole, which matches the epsilon
    // of 0.001 rad that the next line subtracts.
    assertEquals( 89.9427, EarthMath.normalize_latitude_degree( 90), 1e-4);
    assertEquals( -EarthMath.HALF_PI_D + EarthMath.epsilon, EarthMath.normalize_latitude( -2), E);
    // An in-range latitude comes back exactly, with a tolerance of 0.
    assertEquals( 0.5, EarthMath.normalize_latitude( 0.5), 0);
  }
}
