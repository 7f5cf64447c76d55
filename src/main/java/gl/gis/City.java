package gl.gis;

/** class to store a 'city' which may be a little village or a big city.
    Info taken from
    <a href="http://download.geonames.org/export/dump/readme.txt">http://download.geonames.org/export/dump/readme.txt<a/>
 */
public class City
{
  /** id of geoname, integer id of record in geonames database	*/
  public String geonameid;

  /** name of geographical point (utf8) varchar(200) */
  public String name;

  /** name of geographical point in plain ascii characters, varchar(200)	*/
  public String asciiname;

  /** alternatenames, comma separated, ascii names automatically transliterated, convenience attribute from alternatename table, varchar(10000) */
  public String alternatename;

  /** latitude in decimal degrees (wgs84) */
  public String latitude;

  /** longitude in decimal degrees (wgs84)	*/
  public String longitude;

  /** see http://www.geonames.org/export/codes.html, char(1)	*/
  public String feature_class;

  /** see http://www.geonames.org/export/codes.html, varchar(10) */
  public String feature_code;

  /** ISO-3166 2-letter country code, 2 characters	*/
  public String country_code;

  /** alternate country codes, comma separated, ISO-3166 2-letter country code, 60 characters	*/
  public String cc2;

  /** fipscode (subject to change to iso code), see exceptions below, see file admin1Codes.txt for display names of this code; varchar(20) */
  public String admin1_code;

  /** fipscode (subject to change to iso code), isocode for the us and ch, see file admin2Codes.txt; varchar(80) */
  public String admin2_code;

  /** code for the third level administrative division, varchar(20) */
  public String admin3_code;

  /** code for fourth level administrative division, varchar(20)	*/
  public String admin4_code;

  /** bigint (8 byte int) */
  public String population;

  /** in meters, integer */
  public String elevation;

  /** digital elevation model, srtm3 or gtopo30, average elevation of 3*3 second area	in meters, integer */
  public String dem;

  /** the timezone id (see file timeZone.txt)	varchar(40) */
  public String timezone;

  /**
   * Parses one tab-separated line and needs at least 18 fields. String.split drops trailing empty
   * fields, so a line whose last columns are empty throws ArrayIndexOutOfBoundsException. Empty
   * fields in the middle stay as "".
   */
  public City( String line, boolean debug)
  {
    String delims = "\t";
    String[] toks = line.split( delims);

    geonameid = toks[0];
    name = toks[1];
    asciiname = toks[2];
    alternatename = toks[3];
    latitude = toks[4];
    longitude = toks[5];
    feature_class = toks[6];
    feature_code = toks[7];
    country_code = toks[8];
    cc2 = toks[9];
    admin1_code = toks[10];
    admin2_code = toks[11];
    admin3_code = toks[12];
    admin4_code = toks[13];
    population = toks[14];
    elevation = toks[15];
    dem = toks[16];
    timezone = toks[17];
    if( debug) System.out.println( "City debug dump:\n" + toString());
  }

  public String toString()
  {
    StringBuilder builder = new StringBuilder( "City:");
    builder.append( name);
    builder.append( "\n geonameid:");
    builder.append( geonameid);

    builder.append( "\n country code:");
    builder.append( country_code);

    builder.append( "\n asciiname:");
    builder.append( asciiname);

    builder.append( "\n alternatename:");
    builder.append( alternatename);

    builder.append( "\n lat:");
    builder.append( latitude);

    builder.append( "\n lon:");
    builder.append( longitude);

    builder.append( "\n population:");
    builder.append( population);

    return builder.toString();
  }

  public double getLatitude()
  {
    // Throws NumberFormatException when the field is empty or not a number.
    return Double.parseDouble( latitude);
  }

  public double getLongitude()
  {
    return Double.parseDouble( longitude);
  }

  public double getPopulation()
  {
    // Parsed as an int, so an empty field or a value above Integer.MAX_VALUE throws
    // NumberFormatException.
    return Integer.parseInt( population);
  }

  public boolean alternatenameMatch( String name)
  {
    // Each comma-separated entry must match the whole name, ignoring case. Entries are not
    // trimmed, so " Paris" does not match "paris".
    String[] toks = alternatename.toLowerCase().split( ",");
    boolean found = false;
    for( int i=0; i<toks.length; i++)
    {
      if( toks[ i].equals( name.toLowerCase()))
      {
        found = true;
        break;
      }
    }
    return found;
  }

  public boolean asciinameMatch( String name)
  {
    // Whole-string equality, ignoring case only.
    return asciiname.toLowerCase().equals( name.toLowerCase());
  }
}
