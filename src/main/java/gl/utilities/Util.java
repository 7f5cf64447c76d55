package gl.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/** static helpers shared by the gl library and the programs */
public class Util
{
  /** the stack trace of t as text */
  public static String getStackTrace( Throwable t)
  {
    StringWriter writer = new StringWriter();
    t.printStackTrace( new PrintWriter( writer));
    return writer.toString();
  }

  /** the current date and time as "yyyy-MM-dd HH:mm:ss" */
  public static String dateTime()
  {
    return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").format( new Date());
  }

  /** value with 'decimals' digits after the point */
  public static String format( double value, int decimals)
  {
    StringBuilder pattern = new StringBuilder( "0");
    if( decimals > 0) pattern.append( '.');
    for( int i = 0; i < decimals; i++) pattern.append( '0');
    return new DecimalFormat( pattern.toString(), new DecimalFormatSymbols( Locale.US)).format( value);
  }

  /** value rounded to a whole number, left padded with padChar up to 'length' characters */
  public static String format( double value, int length, char padChar)
  {
    return leftPadString( format( value, 0), length, padChar);
  }

  /** s left padded with padChar up to 'length' characters; a longer s is kept whole */
  public static String leftPadString( String s, int length, char padChar)
  {
    StringBuilder builder = new StringBuilder();
    for( int i = s.length(); i < length; i++) builder.append( padChar);
    return builder.append( s).toString();
  }

  /** creates the folder and its missing parents */
  public static void mkdirs( String path) throws Exception
  {
    File dir = new File( path);
    if( !dir.mkdirs() && !dir.isDirectory()) throw new Exception( "can not create directory:" + path);
  }

  /** the whole content of a file */
  public static byte[] readFile( String path) throws Exception
  {
    return readStream( new FileInputStream( path));
  }

  /** the content at the url given as a string */
  public static byte[] retrieveFromServer( String url) throws Exception
  {
    return retrieveFromUrl( new URL( url));
  }

  /** the content at the url */
  public static byte[] retrieveFromUrl( URL url) throws java.io.IOException
  {
    return readStream( url.openStream());
  }

  private static byte[] readStream( InputStream in) throws java.io.IOException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[ 8192];
      int n;
      while( ( n = in.read( buffer)) > 0) out.write( buffer, 0, n);
      return out.toByteArray();
    }
    finally
    {
      in.close();
    }
  }

  /** splits s at each of the delimiter characters; with keepEmpty, the empty tokens between two
    * delimiters are kept too.
    */
  public static String[] tokenize( String s, String delims, boolean keepEmpty)
  {
    Vector tokens = new Vector();
    StringBuilder token = new StringBuilder();
    for( int i = 0; i < s.length(); i++)
    {
      char c = s.charAt( i);
      if( delims.indexOf( c) < 0)
      {
        token.append( c);
        continue;
      }
      if( keepEmpty || token.length() > 0) tokens.add( token.toString());
      token.setLength( 0);
    }
    if( keepEmpty || token.length() > 0) tokens.add( token.toString());
    return (String[]) tokens.toArray( new String[ tokens.size()]);
  }
}
