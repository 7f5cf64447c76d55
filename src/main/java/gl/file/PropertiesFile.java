package gl.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Holds a java.util.Properties bound to a directory and a file name. The file content is read or
 * written only by the explicit load and save calls. The constructors only check whether the file
 * exists.
 */
public class PropertiesFile
{
  /** flag to track the existance of a physical file related to this object */
  protected boolean fileExists = false;

  /** file saved flag */
  protected boolean fileSaved = false;

  /** flag to track the clean status of this object, false if data changed and not saved */
  protected boolean clean = false;

  /** directory of the file */
  protected String directory;

  /** File name */
  protected String fileName;

  /** properties object reference where to add, remove, and got the different properties.
    */
  protected Properties properties;

  /** header to put in the file when saving */
  protected String header = "Java Properties file";

  private boolean DEBUG = false;

  /** PropertiesFile( String path) constructor splits 'path' into directory and file name
    * and creates an empty Properties object. The file is not loaded here, call load()
    * to read its content. this constructor does not throw any exception.
    */
  public PropertiesFile( String path)
  {
    this.directory = FileUtils.getPath( path);
    this.fileName = FileUtils.getFileName( path);

    if( DEBUG) System.out.println( "Property path:" + this.directory + "  name:" + this.fileName);

    // first, we dont care about the object, we just want the reference
    this.properties = new Properties();
    // fileExists is set only here, at construction. Later load or save calls never change it, so
    // exists() reports the state the file had when this object was built.
    if( new File( this.directory + File.separator + this.fileName).exists() == true) fileExists = true;
    else
    {
      if( DEBUG) System.out.println( "file does not exists");
    }
  }

  /** PropertiesFile( String directory, String name) constructor stores 'directory' and 'name'
    * and creates an empty Properties object. The file is not loaded here, call load()
    * to read its content. this constructor does not throw any exception.
    */
  public PropertiesFile( String directory, String name)
  {
    this.directory = directory;
    this.fileName = name;

    // first, we dont care about the object, we just want the reference
    this.properties = new Properties();
    if( new File( this.directory + File.separator + this.fileName).exists() == true) fileExists = true;
    else
    {
      if( DEBUG) System.out.println( "file does not exists");
    }
  }

  /** load(), loads the properties at the place where the PropertyFile was (re)named */
  public void load() throws IOException
  {
    if( DEBUG) System.out.println( "Properties loading from '" + directory + File.separator + fileName + "'");
    FileInputStream in = FileUtils.getInputStream( directory, fileName);
    // Properties.load adds to the current entries without clearing them. Keys read from the file
    // overwrite equal keys, and keys absent from the file are kept.
    try
    {
      properties.load( in);
    }
    finally
    {
      in.close();
    }
    in = null;
    if( DEBUG) System.out.println( "Properties loaded from '" + directory + File.separator + fileName + "'");
  }

  public void save() throws IOException
  {
    if( DEBUG) System.out.println( "Properties saving in '" + directory + File.separator + fileName + "'");
    FileOutputStream out = FileUtils.getOutputStream( directory, fileName);
    // store writes the header as a comment line, followed by a timestamp comment, then the
    // entries.
    properties.store( out, header);
    out.flush();
    out.close();
    out = null;
    if( DEBUG) System.out.println( "Properties saved in '" + directory + File.separator + fileName + "'");
  }

  /**
   * The new location is stored only after the read succeeds. If opening or loading throws,
   * directory and fileName keep their previous values.
   */
  public void load( String directory, String fileName) throws IOException
  {
    FileInputStream in = FileUtils.getInputStream( directory, fileName);
    try
    {
      properties.load( in);
    }
    finally
    {
      in.close();
    }
    in = null;
    this.directory = directory;
    this.fileName = fileName;
  }

  /**
   * The location is updated only after the store completes, so a later save() writes to this new
   * place.
   */
  public void save( String directory, String fileName) throws IOException
  {
    FileOutputStream out = FileUtils.getOutputStream( directory, fileName);
    properties.store( out, header);
    out.flush();
    out.close();
    out = null;
    this.directory = directory;
    this.fileName = fileName;
  }

  /** put( String name, String value) add a new property (Key/Value) to the
    * properties list of this object.
    */
  public void put( String name, String value)
  {
    properties.put( name, value);
  }

  /** put( String name, int value) add a new property (Key/Value) to the
    * properties list of this object.
    */
  public void put( String name, int value)
  {
    // The int is stored as its decimal string, so 42 becomes "42" and getInteger reads it back.
    properties.put( name, ""+value);
  }

  /** get( String name) returns the value of the property 'name'.
    */
  public String get( String name)
  {
    // Returns null for a missing key. The cast throws ClassCastException if a non-String value was
    // put into the shared Properties object.
    return (String) properties.get( name);
  }

  /** getInteger( String name) value from the
    * properties list as an integer.
    *
    * return -1 on any format error, or if the name is not in the Properties.
    */
  public int getInteger( String name)
  {
    try
    {
      // A missing key or a non-integer text ends in the catch. A stored "-1" cannot be told apart
      // from an absent key. For example "12" gives 12, while "12.5" and a missing key both give
      // -1.
      return new Integer( (String) properties.get( name)).intValue();
    }
    catch( Exception e)
    {
      return -1;
    }
  }

  /** getBoolean( String name) value from the
    * properties list as a boolean.
    *
    * return false on any format error, or if the name is not in the Properties.
    */
  public boolean getBoolean( String name)
  {
    try
    {
      // Only the prefix is tested, and it is case-sensitive. "true", "TRUE", "yes" and "Y..." give
      // true, while "True", "1" and "n" give false. A missing key throws NullPointerException,
      // which is caught.
      return ((String) properties.get( name)).startsWith( "true") ||
        ((String) properties.get( name)).startsWith( "TRUE") ||
        ((String) properties.get( name)).startsWith( "y") ||
        ((String) properties.get( name)).startsWith( "Y");
    }
    catch( Exception e)
    {
      return false;
    }
  }

  /** remove( String name) remove a property (Key/Value) from the
    * property list of this object. the name should be a property name, or
    * rather a property key/
    */
  public void remove( String name)
  {
    properties.remove( name);
  }

  /** getProperties() returns the stored properties object */
  public Properties getProperties()
  {
    return properties;
  }

  /** setProperties( Properties p) set the properties object of
    * this object.
    */
  public void setProperties( Properties p)
  {
    // The reference is kept as given. Later put, load and save calls act on the caller's object,
    // and getProperties hands back that same object.
    properties = p;
  }

  /** addProperties( Properties prop) add the properties from 'prop' to this
    * object properties.
    */
  public void addProperties( Properties prop)
  {
    // propertyNames also lists the default properties of 'prop', and getProperty resolves them.
    // Keys already present here are overwritten.
    Enumeration e = prop.propertyNames();
    while( e.hasMoreElements())
    {
      String name = (String) e.nextElement();
      properties.put( name, prop.getProperty( name));
    }
  }

  /** fileExists() returns the private flag fileExists */
  public boolean fileExists()
  {
    return exists();
  }

  /** exists() returns the private flag fileExists */
  public boolean exists()
  {
    return fileExists;
  }

  /** getFullPath() return the path + fileName" */
  public String getFullPath()
  {
    return directory + File.separator + fileName;
  }

  /** getDirectory() return the path */
  public String getDirectory()
  {
    return directory;
  }

  /** toString() returns the Properties object keys/values, one 'key=value' per line.
    */
  public String toString()
  {
    String retour = "";
    Enumeration e = properties.propertyNames();
    while( e.hasMoreElements())
    {
      String name = (String) e.nextElement();
      // The output order follows the hash table enumeration, not insertion order or file order.
      retour += name + "=" + properties.getProperty( name) + "\n";
    }
    return retour;
  }
}
