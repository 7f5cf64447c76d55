package gl.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** helpers on file paths and streams */
public class FileUtils
{
  /** the extension of the path without its dot, null when the file name has none */
  public static String getExtension( String path)
  {
    String fileName = getFileName( path);
    int pos = fileName.lastIndexOf( '.');
    if( pos < 0) return null;
    return fileName.substring( pos + 1);
  }

  /** the file name, folders left out: "dir/photo.png" gives "photo.png" */
  public static String getFileName( String path)
  {
    return new File( path).getName();
  }

  /** the file name without folders and extension: "dir/photo.png" gives "photo" */
  public static String getName( String path)
  {
    String fileName = getFileName( path);
    String ext = getExtension( path);
    if( ext == null) return fileName;
    return fileName.substring( 0, fileName.length() - ext.length() - 1);
  }

  /** the folder of the path, "." when it names none */
  public static String getPath( String path)
  {
    String parent = new File( path).getParent();
    if( parent == null) return ".";
    return parent;
  }

  public static FileInputStream getInputStream( String directory, String name) throws FileNotFoundException
  {
    return new FileInputStream( new File( directory, name));
  }

  public static FileOutputStream getOutputStream( String directory, String name) throws FileNotFoundException
  {
    return new FileOutputStream( new File( directory, name));
  }
}
