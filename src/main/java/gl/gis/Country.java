package gl.gis;

/** Country info elements object (information about each country) taken from
    <a href="http://download.geonames.org/export/dump/readme.txt">http://download.geonames.org/export/dump/readme.txt<a/>
 */
public class Country
{
  public String ISO;
  public String ISO3;
  public String ISO_Numeric;
  public String fips;
  public String Country;
  public String Capital;
  public String Area;
  public String Population;
  public String Continent;
  public String tld;
  public String CurrencyCode;
  public String CurrencyName;
  public String phone;
  public String postal_code_format;
  public String postal_code_regex;
  public String language;
  public String geonameid;
  public String neighbours;
  public String EquivalentFipsCode;

  public boolean debug = false;

  /**
   * Parses one tab-separated country line and needs at least 17 fields. split drops trailing empty
   * fields, so the last two are read only when present and stay null otherwise.
   */
  public Country( String line)
  {
    if( debug) System.out.println( "line:" + line);
    String delims = "\t";
    String[] toks = line.split( delims);
    if( debug) System.out.println( "  num tokens:" + toks.length);

    ISO = toks[ 0];
    ISO3 = toks[ 1];
    ISO_Numeric = toks[ 2];
    fips = toks[ 3];
    Country = toks[ 4];
    Capital = toks[ 5];
    Area = toks[ 6];
    Population = toks[ 7];
    Continent = toks[ 8];
    tld = toks[ 9];
    CurrencyCode = toks[ 10];
    CurrencyName = toks[ 11];
    phone = toks[ 12];
    postal_code_format = toks[ 13];
    postal_code_regex = toks[ 14];
    language = toks[ 15];
    geonameid = toks[ 16];
    if( toks.length >= 18)
      neighbours = toks[ 17];
    if( toks.length >= 19)
      EquivalentFipsCode = toks[ 18];
  }

  /**
   * Lists only name, ISO, capital, population and continent; the other fields are not shown.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder( "Country:");
    builder.append( Country);

    builder.append( "\n ISO:");
    builder.append( ISO);

    builder.append( "\n Capital:");
    builder.append( Capital);

    builder.append( "\n Population:");
    builder.append( Population);

    builder.append( "\n Continent:");
    builder.append( Continent);

    return builder.toString();
  }
}
