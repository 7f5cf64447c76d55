/*
 * Tests PropertiesFile, a properties store bound to a file path given whole or as folder plus
 * name. It checks that saved values load back with their types, that the typed getters fall back
 * on text that does not parse, and how load merges the file's keys into keys already in memory.
 */
package gl.file;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesFileTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void saveThenLoadIntoANewOne() throws Exception
  {
    String path = new File( tmp.getRoot(), "a.props").getPath();
    PropertiesFile pf = new PropertiesFile( path);
    assertFalse( pf.exists());
    // An int stored here must come back from getInteger after the round trip through the file.
    pf.put( "width", 42);
    pf.put( "alpha", "yes");
    pf.put( "name", "photo");
    pf.save();

    PropertiesFile back = new PropertiesFile( tmp.getRoot().getPath(), "a.props");
    assertTrue( back.exists());
    back.load();
    assertEquals( 42, back.getInteger( "width"));
    assertTrue( back.getBoolean( "alpha"));
    assertEquals( "photo", back.get( "name"));
  }

  @Test
  public void typedGettersFallBack()
  {
    PropertiesFile pf = new PropertiesFile( new File( tmp.getRoot(), "b.props").getPath());
    pf.put( "real", "12.5");
    pf.put( "flag", "True");
    // 12.5 is not an integer and missing is absent; both must give -1.
    assertEquals( -1, pf.getInteger( "real"));
    assertEquals( -1, pf.getInteger( "missing"));
    // True with a capital T is expected to read as false, as is a missing key.
    assertFalse( pf.getBoolean( "flag"));
    assertFalse( pf.getBoolean( "missing"));
  }

  @Test
  public void loadKeepsKeysAbsentFromTheFileAndMovesOnlyOnSuccess() throws Exception
  {
    PropertiesFile saved = new PropertiesFile( new File( tmp.getRoot(), "c.props").getPath());
    saved.put( "k", "file");
    saved.save();

    PropertiesFile pf = new PropertiesFile( tmp.getRoot().getPath(), "c.props");
    pf.put( "k", "memory");
    pf.put( "only", "memory");
    try
    {
      // The load of a missing file must throw and leave the bound path unchanged, which the next
      // assertion checks.
      pf.load( tmp.getRoot().getPath(), "none.props");
      fail( "a missing file must throw");
    }
    catch( java.io.IOException e)
    {
    }
    assertTrue( pf.getFullPath().endsWith( "c.props"));
    pf.load();
    assertEquals( "file", pf.get( "k"));
    // Keys found only in memory survive a load, while keys in the file replace the values held in
    // memory.
    assertEquals( "memory", pf.get( "only"));
  }
}
