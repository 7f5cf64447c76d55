package gl.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/** class to represent a small file */
public class SmallFile
{
  /** full file name */
  protected String fullFileName;

  /** file content */
  protected byte fileData[];

  /** maximum file size to handle in memmory */
  protected final long MAX_SIZE = 1000000;

  /** time object style milli second since epoch to put the last time the file was changed */
  public long changedTime;

  /** flag to tell if the file changed in some way */
  public boolean changed = false;

  /** flag to tell if the file has been saved after a new content was set */
  public boolean saved = false;

  /** file type, "undefined" by default */
  public String fileType;

  /** true if the loaded file uses dos style (CR LF) end of lines.
    */
  protected boolean dosEOL = false;

  /** dos style carriage-return linefeed */
  private static final byte[] dosEolChars = "\r\n".getBytes ();

  /** Constructor */
  public SmallFile()
  {
    this.fullFileName = "undefined";
    this.fileType = "undefined";
    this.fileData = new byte[0];
  }

  /** Constructor
    * SmallFile( String fullFileName) create  a new small file object, initialise its
    * private content data members, which are the 'fullfile name' and the 'file data' as bytes.
    * the file with name 'fullFileName' is NOT loaded at this time, the user has to call load()
    * to load it from the disk.
    *
    */
  public SmallFile( String fullFileName)
  {
    this();
    this.fullFileName = fullFileName;
  }

  /** load the file */
  public void load()
  {
    // create a file objet for the given path and load it
    File file = new File( fullFileName);
    // A missing or unreadable file only prints a message. fileData and dosEOL keep their previous
    // values and nothing is thrown.
    if( file.exists() && file.canRead())
    {
      try
      {
        FileInputStream fs = new FileInputStream( file);

        // to compute the file size while loading
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // available() is used as the count of bytes still to read. The loop stops when it reports
        // 0.
        while (fs.available () > 0)
        {
          byte[] data = new byte [fs.available ()];

          fs.read (data);
          byteArrayOutputStream.write (data);
        }
        fileData = byteArrayOutputStream.toByteArray ();
        fs.close ();

        // now, check the end of line, and replace when needed
        dosEOL = false;
        // Bytes become text with the platform default charset, and getBytes() below converts back
        // with the same charset.
        String bufferTmp = new String (fileData);
        // More than one CR-separated token means the text contains a CR between lines. Each token
        // loses one leading LF and gets one LF appended, so the in-memory data uses LF line ends
        // only. For example "a\r\nb" becomes "a\nb\n". The LF after a final CR is no line of its
        // own, so "a\r\nb\r\n" becomes "a\nb\n" too. StringTokenizer skips empty tokens, so
        // consecutive CRs collapse into one.
        StringTokenizer tk = new StringTokenizer (bufferTmp, "\r");
        if (tk.countTokens() > 1)
        {
          bufferTmp = "";
          dosEOL = true;
          while (tk.hasMoreTokens ())
          {
            String line = tk.nextToken ();
            if (line.substring (0, 1).equals ("\n"))
              line = line.substring (1);
            if (line.length () > 0 || tk.hasMoreTokens ())
              bufferTmp += line + "\n";
          }

          fileData = bufferTmp.getBytes ();
          bufferTmp = null;
        }
        System.out.println ("file " + fullFileName + " loadded; " + fileData.length + " bytes; dos EOL=" + dosEOL);
      }
      catch (Exception e)
      {
        System.out.println( "Error reading this file:" + e.toString());
      }
    }
    else System.out.println( "Can not read this file:" + fullFileName);
  }

  /** load( String fileName) load the file 'fileName' from the disk */
  public void load( String fileName)
  {
    fullFileName = fileName;
    load();
  }

  /** rename the file to 'file' */
  public void rename (String file)
  {
    // Only the name changes; nothing on disk is moved. The next save() writes to the new name.
    fullFileName = file;
    changed = true;
    saved = false;
  }

  /** save the file */
  public void save()
  {
    try
    {
      // create a file objet for the given path and save it
      File file = new File( fullFileName);
      FileOutputStream fs = new FileOutputStream( file);
      // Each LF is written back as CR LF. Every other character is written in the platform
      // default charset, as load() read it.
      if (dosEOL == true)
      {
        String bufferTmp = new String (fileData);
        for (int i = 0; i < bufferTmp.length (); i++)
        {
          if (bufferTmp.charAt (i) == '\n')
          {
            fs.write (dosEolChars);
          }
          else
          {
            int end = bufferTmp.offsetByCodePoints (i, 1);
            fs.write (bufferTmp.substring (i, end).getBytes ());
            i = end - 1;
          }
        }
        bufferTmp = null;
      }
      else
      {
        fs.write (fileData);
      }

      fs.close ();
      // The flags are updated only when the whole write succeeds. On an error they keep their
      // values, and the exception is only printed.
      changed = false;
      saved = true;
      System.out.println( "file '" + fullFileName + "' saved; dos EOL=" + dosEOL);
    }
    catch (Exception e)
    {
      System.out.println( "Error saving this file:" + e.toString());
    }
  }

  /** getFullFileName() get the full path+fileName of the SmallFile.
    */
  public String getFullFileName()
  {
    return fullFileName;
  }

  /** getFileName give the file name of the SmallFile. */
  public String getFileName()
  {
    return FileUtils.getFileName( fullFileName);
  }

  /** getShortName() return the name part of the fullFileName.
    */
  public String getShortName()
  {
    return FileUtils.getName( fullFileName);
  }

  /** getFilePath give the path of the SmallFile. */
  public String getFilePath()
  {
    return FileUtils.getPath( fullFileName);
  }

  /** size of the data held in memory */
  public long getSize()
  {
    return fileData.length;
  }

  /** setData suppose the user feeds the content first, with the same or
    * another file name the user uses rename() before saving the data.
    *
    */
  public void setData( byte[] b)
  {
    // The array is kept as given, not copied. dosEOL remains from the last load, so save() uses
    // that line-end mode for the new data.
    fileData = b;
  }

  public void setData( String s)
  {
    fileData = s.getBytes();
  }

  /** dump the data.
    */
  public String toString()
  {
    return new String( fileData);
  }

  /** dump the data.
    */
  public String hesDump()
  {
    return new String( fileData);
  }
}
