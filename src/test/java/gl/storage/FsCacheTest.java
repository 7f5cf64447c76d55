/*
 * Tests a file-backed cache that keeps each file's bytes under the SHA hex of its source path in a
 * store directory, reloads its entries on init, and compares copies with the source file's mtime.
 * Each test builds a cache over the same store path through newCache and closes it at the end. In
 * the first test a second cache reads back what the first one wrote, so entries and their source
 * info outlive close.
 */
package gl.storage;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FsCacheTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File source;
  private String store;

  @Before
  public void setUp() throws Exception
  {
    source = tmp.newFile( "source.props");
    Files.write( source.toPath(), "key=value\n".getBytes());
    // A fixed mtime lets the reload test compare the stored mtime exactly. Later tests move the
    // source to 1700000000000 (newer) or 1500000000000 (older) to make the copy stale.
    source.setLastModified( 1600000000000L);
    // Only a path under the temporary root; the test does not create this directory.
    store = new File( tmp.getRoot(), "store").getPath();
  }

  private FsCache newCache() throws Exception
  {
    FsCache cache = new FsCache( store);
    // Set before init, so init already runs with debug off.
    cache.debug = false;
    cache.init();
    return cache;
  }

  @Test
  public void storeRetrieveAndReloadOnInit() throws Exception
  {
    FsCache cache = newCache();
    String key = cache.storeFile( source.getPath());
    // The key is the SHA hex of the source path, and the copy is a file of that name directly in
    // the store directory.
    assertEquals( cache.stringToShaHex( source.getPath()), key);
    assertTrue( new File( store, key).isFile());
    assertEquals( "key=value\n", new String( cache.retrieveBytesFromKey( key)));
    assertEquals( "key=value\n", new String( cache.retrieveBytesFromAnyString( source.getPath())));
    assertTrue( cache.containsFilenameAndStillValid( source.getPath(), -1));
    // The first argument is any text that the key is made from. The source info has the form kind,
    // bar, location, and the mtime given here is the source's own, so this entry counts as
    // current.
    String other = cache.storeBytes( "any text", "bytes".getBytes(), "File|" + source.getPath(), source.lastModified());
    cache.close();

    FsCache reloaded = newCache();
    // Both entries, including the one from storeBytes, are found again by init on the same store.
    assertEquals( 2, reloaded.getSize());
    assertEquals( "bytes", new String( reloaded.retrieveBytesFromKey( other)));
    FsCacheItem item = reloaded.retrieveFsCacheItemFromKey( key);
    assertEquals( "File|" + source.getPath(), item.getSourceInfo());
    assertEquals( 1600000000000L, item.getmtime());
    reloaded.close();
  }

  @Test
  public void cacheHitReadsOnAMissThenServesTheStoredCopy() throws Exception
  {
    FsCache cache = newCache();
    assertFalse( cache.containsAnyString( source.getPath()));
    assertEquals( "key=value\n", new String( cache.cacheHit( source.getPath())));
    assertTrue( cache.containsAnyStringKey( source.getPath()));
    String key = cache.stringToShaHex( source.getPath());
    ((FsCacheItem) cache.get( key)).toFile( "cached".getBytes());
    assertEquals( "cached", new String( cache.cacheHit( source.getPath())));
    cache.close();
  }

  @Test
  public void changedSourceIsNoLongerServedFromTheCache() throws Exception
  {
    FsCache cache = newCache();
    cache.cacheHit( source.getPath());
    assertTrue( cache.containsFilenameAndStillValid( source.getPath(), -1));
    Files.write( source.toPath(), "key=new\n".getBytes());
    source.setLastModified( 1700000000000L);
    // With the source's mtime changed, the copy is invalid whether the second argument is -1 or
    // the new mtime itself.
    assertFalse( cache.containsFilenameAndStillValid( source.getPath(), -1));
    assertFalse( cache.containsFilenameAndStillValid( source.getPath(), 1700000000000L));
    // Both calls return the new content after the source changed.
    assertEquals( "key=new\n", new String( cache.cacheHit( source.getPath())));
    assertEquals( "key=new\n", new String( cache.cacheHit( source.getPath())));
    cache.close();
  }

  @Test
  public void upToDateChecks() throws Exception
  {
    FsCache cache = newCache();
    String key = cache.storeFile( source.getPath());
    assertTrue( cache.cacheItemUpToDateKey( key));
    assertTrue( cache.cacheItemUpToDateAnyString( source.getPath()));
    assertTrue( cache.cacheItemUpToDate( cache.retrieveFsCacheItemFromKey( key)));

    // A stored mtime of 0, or a null source info, makes an item count as not up to date.
    String noMtime = cache.storeBytes( "no mtime", new byte[ 1], "File|" + source.getPath(), 0);
    assertFalse( cache.cacheItemUpToDate( (FsCacheItem) cache.get( noMtime)));
    String noSource = cache.storeBytes( "no source", new byte[ 1], null, 5);
    assertFalse( cache.cacheItemUpToDate( (FsCacheItem) cache.get( noSource)));
    cache.close();
  }

  @Test
  public void changedOrMissingSourceIsAnError() throws Exception
  {
    FsCache cache = newCache();
    String key = cache.storeFile( source.getPath());
    source.setLastModified( 1700000000000L);
    // The error message tells a source newer than the copy from one that is older.
    assertThrowsWith( "newer", () -> cache.retrieveBytesFromKey( key));
    source.setLastModified( 1500000000000L);
    assertThrowsWith( "older", () -> cache.cacheItemUpToDateKey( key));
    assertTrue( source.delete());
    assertThrowsWith( "not found", () -> cache.retrieveBytesFromAnyString( source.getPath()));
    assertThrowsWith( "key not found", () -> cache.retrieveBytesFromKey( "nokey"));
    // Source info without a bar is rejected as bad, and a Url kind as unsupported; a deleted
    // source cannot be stored.
    String badInfo = cache.storeBytes( "bad", new byte[ 1], "nobar", 5);
    assertThrowsWith( "bad source info", () -> cache.retrieveBytesFromKey( badInfo));
    String http = cache.storeBytes( "http", new byte[ 1], "Url|http://localhost/", 5);
    assertThrowsWith( "unsupported", () -> cache.retrieveBytesFromKey( http));
    assertThrowsWith( "can not read file", () -> cache.storeFile( source.getPath()));
    cache.close();
  }

  private interface Call
  {
    void run() throws Exception;
  }

  /**
   * fail throws an AssertionError, which is not an Exception, so an expected error that never
   * comes is not swallowed by the catch. The actual message is used as the assertion text so that
   * a mismatch shows it.
   */
  private static void assertThrowsWith( String part, Call call)
  {
    try
    {
      call.run();
      fail( "expected an error with:" + part);
    }
    catch( Exception e)
    {
      assertTrue( e.getMessage(), e.getMessage().contains( part));
    }
  }
}
