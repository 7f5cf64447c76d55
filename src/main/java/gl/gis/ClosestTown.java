/*
 * Finds the town closest to a lon/lat bounding box. Callers first use the setters and then call
 * init(), which builds the country-info table, the country-border resolver and the city list;
 * init() reads the setters' values only once. getClosestTown asks the border resolver which
 * countries intersect the envelope and keeps the one with the largest intersection surface. It
 * then maps that country's name to an ISO code and asks the city list for the city nearest the
 * envelope center, passing the minimum population. The result is a table holding one WfsInfo for
 * that city, with the country's WfsInfo attached as payload.
 */
package gl.gis;

import gl.shapefile.SHPEnvelope;
import gl.wfs.WfsInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;

/** class to mangage GEO community names service, such as find
 * the nearest City in a country from an envelope.
 */
public class ClosestTown
{
  /** country info instance for info like the iso code from the full name		*/
  private CountryInfo countryInfo;

  /** instance to get the countries intersecting an extent	*/
  private PolygonToCountries polygonToCountries;

  private GeoNamesCities15 geoNamesCities15;

  /**
   * When null, init() loads the matching data from the class loader resource; otherwise it loads
   * it from the given location.
   */
  private String countryFileUrlString = null, countryBorderUrlString = null;

  /**
   * Handed to the border resolver during init(); it stays 0 unless setWantedFieldIndex is called
   * first.
   */
  private int wantedFieldIndex;

  public boolean debug = true;

  private String RESSOURCE_COUNTRY_INFO_FILE = "/gl/gis/ressources/geoNames/countryInfo.txt";
  private String RESSOURCE_COUNTRY_BORDER_FILE = "/gl/gis/ressources/worldCountries/ne_10m_admin_0_countries.shp";

  public void setDebug( boolean b)
  {
    this.debug = b;
  }

  public void setCountryInfoFileUrl( String s)
  {
    this.countryFileUrlString = s;
  }

  public void setCountryBorderFileUrl( String s)
  {
    this.countryBorderUrlString = s;
  }

  public void setWantedFieldIndex( int i)
  {
    this.wantedFieldIndex = i;
  }

  /**
   * Each call builds new instances of all three helpers, so settings changed later take effect
   * only after init() is called again.
   */
  public void init() throws Exception
  {
    if( countryFileUrlString == null)
    {
      System.out.println("load country info ressource from class loader");
      countryInfo = new CountryInfo();
      countryInfo.init();
    }
    else
    {
      System.out.println("load country info from uri:" + countryFileUrlString);
      countryInfo = new CountryInfo();
      countryInfo.setCountryFileUrl( countryFileUrlString);
      countryInfo.init();
    }


    if( countryBorderUrlString == null)
    {
      System.out.println("load country info ressource from class loader");
      polygonToCountries = new PolygonToCountries();
      polygonToCountries.init();
    }
    else
    {
      System.out.println("load country border ressource from class loader");
      polygonToCountries = new PolygonToCountries();
      polygonToCountries.setShapeFileUrl( countryBorderUrlString);
      polygonToCountries.init();
    }
    // Set after the if/else so that it applies to the resolver whichever source it was loaded
    // from.
    polygonToCountries.setWantedFieldIndex( this.wantedFieldIndex);

    geoNamesCities15 = new GeoNamesCities15();
    geoNamesCities15.init();
  }

  /** loadRessource( String path) load the given ressource, and return it as a byte array*/
  public static byte[] loadRessource( String path) throws IOException
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    InputStream resourceStream = loader.getResourceAsStream( path);
    System.out.println( "loadRessource: resourceStream=" + resourceStream);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int c;
    // Reads one byte at a time until read() returns -1 at end of stream.
    while ((c = resourceStream.read()) != -1)
    {
      byteArrayOutputStream.write(c);
    }
    return byteArrayOutputStream.toByteArray();
  }

  /** getClosestTown( SHPEnvelope, String, int) return the city nearest to the envelope center,
    * in the country having the largest intersection with the envelope
    */
  public Hashtable<String,WfsInfo> getClosestTown( SHPEnvelope env, String ISO, int minPopulation) throws Exception
  {
    Hashtable<String,WfsInfo> wfsInfoCityMap = new Hashtable<String,WfsInfo>();

    // get the surfaces info of the countries in the Extend area
    Hashtable<String,WfsInfo> wfsInfoCountryMap = polygonToCountries.resolveSHPEnvelope( env);
    // No intersecting country means there is nothing to pick a city from.
    if( wfsInfoCountryMap.isEmpty())
      throw new Exception( "can not resolve country");

    // keep the country with the largest intersection surface
    double highestSurface = -1;
    String highestSurfaceCountry = null;
    Iterator it = wfsInfoCountryMap.values().iterator();
    while( it.hasNext())
    {
      WfsInfo aWfsInfoCountry = (WfsInfo)it.next();
      if( debug) System.out.println( " do country:" + aWfsInfoCountry.name);
      // A country may have several intersection surfaces, and only its largest counts. For
      // example, country A with [3.0, 5.0] scores 5.0 and country B with [4.0] scores 4.0, so A is
      // chosen.
      double surface2 = -1;
      Vector surface2Vec = aWfsInfoCountry.getIntersectionSurface();
      for( int i=0; i<surface2Vec.size(); i++)
      {
        Double d = (Double)surface2Vec.get( i);
        if( d>surface2)
          surface2 = d;
      }
      if( surface2>highestSurface)
      {
        highestSurface = surface2;
        highestSurfaceCountry = aWfsInfoCountry.name;
      }
    }

    WfsInfo aWfsInfoCountry = wfsInfoCountryMap.get( highestSurfaceCountry);
    String countryName = aWfsInfoCountry.name;
    // Keeps only the text after the first "of ", so "Republic of Korea" becomes "Korea" before the
    // ISO lookup. Because of the > 0 test, a name that starts with "of " is left unchanged.
    if( countryName.indexOf( "of ") > 0)
      countryName = aWfsInfoCountry.name.substring( aWfsInfoCountry.name.indexOf( "of ")+3);
    String iso = countryInfo.getIsoFromCountryName( countryName);

    if( debug) System.out.println( "    country:" + countryName + "; iso:" + iso);

    Extend ex = env.toExtend();
    if( debug) System.out.println( "    Extend:" + ex);
    LatLon latLon = ex.getCenter();
    if( debug) System.out.println( "    center: lon=" + latLon.lon + "; lat=" + latLon.lat);
    // The center is passed as longitude first, then latitude.
    City city = geoNamesCities15.findNereastCity( iso, latLon.lon, latLon.lat, minPopulation);

    WfsInfo cityWmsInfo = new WfsInfo( city.name);
    cityWmsInfo.country = countryName;
    cityWmsInfo.addPayload( aWfsInfoCountry);
    // The table holds a single entry, keyed by the city name.
    wfsInfoCityMap.put( cityWmsInfo.name, cityWmsInfo);
    return wfsInfoCityMap;
  }

  /** getClosestTown__tobedone( float, float, String) returns an empty table (to be done)
    */
  public Hashtable<String,WfsInfo> getClosestTown__tobedone( float lon, float lat, String ISO) throws Exception
  {
    Hashtable<String,WfsInfo> wfsInfo = new Hashtable<String,WfsInfo>();
    return wfsInfo;
  }

  /** getClosestTown( ouest, east, north, south, ISO, minPopulation): builds an envelope
    * from the bounds and returns the closest town for it
    */
  public Hashtable<String,WfsInfo> getClosestTown( double ouest, double east, double north, double south, String ISO, int minPopulation) throws Exception
  {
    // The bounds are passed in the same west, east, north, south order as this method's
    // parameters.
    SHPEnvelope env = new SHPEnvelope( ouest, east, north, south);
    return getClosestTown( env, ISO, minPopulation);
  }

  public void test()
  {
    try
    {
      setCountryBorderFileUrl( "C:/Users/someuser/LITE/GIS/TM_WORLD_BORDERS-0.3.shp");
      init();

      double ouest = 20.5461407;
      double east = 20.92718656;
      double north = 64.49361022;
      double south = 63.55796391;

      // Each block overwrites the one before it, so only the last set of bounds is used.
      ouest = 14.19210679;
      east = 14.4412534;
      north = 50.99606954;
      south = 49.97594507;

      ouest = 12.3552719;
      north = 42.30810987;
      east = 12.5577099;
      south = 41.50273301;

      ouest = 12.72334302;
      north = 42.3787832;
      east = 12.9501923;
      south = 41.36484633;

      SHPEnvelope env = new SHPEnvelope( ouest, east, north, south);

      Hashtable<String,WfsInfo> wfsInfo = this.getClosestTown( env, null, 50000);
      Iterator it = wfsInfo.keySet().iterator();
      int i=0;
      while( it.hasNext())
      {
        String key = (String)it.next();
        System.out.println( " #### result[" + i + "]:\n" + wfsInfo.get( key).toString());
        i++;
      }
    }
    catch( Exception e) {e.printStackTrace();}
  }

  public static void main( String[] args)
  {
    // Sets up log4j's default console logging before the test runs.
    BasicConfigurator.configure();
    new ClosestTown().test();
  }
}
