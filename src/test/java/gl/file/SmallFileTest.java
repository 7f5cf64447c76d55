/*
 * Tests SmallFile, which holds a text file's contents with LF line ends in memory and restores on
 * save the line ends and charset found on load. Each fixture is written as raw bytes, and files
 * are read back as ISO-8859-1 so every byte maps to one char and line ends compare exactly.
 */
package gl.file;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmallFileTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String read( File f) throws Exception
  {
    return new String( Files.readAllBytes( f.toPath()), "ISO-8859-1");
  }

  /** a SmallFile loaded from a new file holding 'content' */
  private SmallFile loaded( File f, String content) throws Exception
  {
    Files.write( f.toPath(), content.getBytes( "ISO-8859-1"));
    SmallFile sf = new SmallFile();
    sf.load( f.getPath());
    return sf;
  }

  @Test
  public void loadThenSaveKeepsDosLineEnds() throws Exception
  {
    File f = tmp.newFile( "dos.txt");
    SmallFile sf = loaded( f, "one\r\ntwo\r\nthree");
    // A last line without a line end gets one: three lines become three LF-ended lines and are
    // saved with three CRLFs.
    assertEquals( "one\ntwo\nthree\n", sf.toString());
    sf.save();
    assertEquals( "one\r\ntwo\r\nthree\r\n", read( f));
    assertTrue( sf.saved);

    // the LF after the final CR ends the last line, it adds no empty one
    sf = loaded( f, "x\r\ny\r\n");
    assertEquals( "x\ny\n", sf.toString());
    sf.save();
    assertEquals( "x\r\ny\r\n", read( f));

    // text beyond ASCII is written back in the charset it was read with
    Files.write( f.toPath(), "Zürich\r\n€\r\n".getBytes());
    sf.load();
    sf.save();
    assertArrayEquals( "Zürich\r\n€\r\n".getBytes(), Files.readAllBytes( f.toPath()));
  }

  @Test
  public void unixFileIsSavedUnchanged() throws Exception
  {
    File f = tmp.newFile( "unix.txt");
    SmallFile sf = loaded( f, "a\nb\n");
    sf.save();
    assertEquals( "a\nb\n", read( f));
  }

  @Test
  public void setDataThenRenameSavesUnderTheNewNameWithTheLoadedLineEnds() throws Exception
  {
    File f = tmp.newFile( "src.txt");
    SmallFile sf = loaded( f, "x\r\ny\r\n");
    sf.setData( "new\ndata\n");
    File dest = new File( tmp.getRoot(), "dest.txt");
    // rename changes only the target path: the old file keeps its content, and the save that
    // follows clears changed.
    sf.rename( dest.getPath());
    assertTrue( sf.changed);
    assertFalse( sf.saved);
    // The short name drops both the folder and the extension.
    assertEquals( "dest", sf.getShortName());
    sf.save();
    assertEquals( "new\r\ndata\r\n", read( dest));
    assertEquals( "x\r\ny\r\n", read( f));
    assertFalse( sf.changed);
  }

  @Test
  public void missingFileKeepsTheData()
  {
    SmallFile sf = new SmallFile( new File( tmp.getRoot(), "none.txt").getPath());
    sf.setData( "kept");
    // Loading a file that does not exist must not clear data set earlier.
    sf.load();
    assertEquals( "kept", sf.toString());
  }
}
