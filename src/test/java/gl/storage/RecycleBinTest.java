/*
 * throwAway moves a file into the bin directory under a name made of a date-time stamp, a ^^ and
 * the file's full path with each separator replaced by ^^. For example /tmp/x/old.txt becomes
 * ^^tmp^^x^^old.txt after the stamp. Passing a plain file as the bin, or throwing away a missing
 * file, gives an error.
 */
package gl.storage;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecycleBinTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void throwAwayMovesTheFileUnderItsFlattenedStampedName() throws Exception
  {
    File bin = tmp.newFolder( "bin");
    File file = tmp.newFile( "old.txt");
    new RecycleBin( bin.getPath()).throwAway( file.getPath());

    assertFalse( file.exists());
    String[] names = bin.list();
    assertEquals( 1, names.length);
    String flat = file.getPath().replace( File.separator, "^^");
    assertTrue( names[ 0], names[ 0].matches( "\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\^\\^.*"));
    assertTrue( names[ 0], names[ 0].endsWith( flat));
  }

  @Test
  public void errors() throws Exception
  {
    try
    {
      new RecycleBin( tmp.newFile( "notADir").getPath());
      fail( "a plain file is no bin");
    }
    catch( Exception e)
    {
      assertTrue( e.getMessage().contains( "can not use directory"));
    }
    RecycleBin bin = new RecycleBin( tmp.newFolder( "bin").getPath());
    try
    {
      // The file does not exist, and the expected error speaks of a failed rename.
      bin.throwAway( new File( tmp.getRoot(), "missing.txt").getPath());
      fail( "a missing file can not be thrown away");
    }
    catch( Exception e)
    {
      assertTrue( e.getMessage().contains( "can not rename"));
    }
  }
}
