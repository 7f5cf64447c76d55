/*
 * Tests the in-memory Cache: createCache hands out one shared instance, a second add under a key
 * replaces the value, and hit counters grow by one per call. The second test runs a CacheManager
 * on its own thread over a private cache's map, expecting an item added with a 1 ms timeout to be
 * removed and its listener told, while an item added with -1 stays.
 */
package gl.storage;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Cache and its CacheManager (the console program gl.storage.CacheTest holds the other name) */
public class MemoryCacheTest
{
  @Test
  public void addGetRemoveAndHitCounters()
  {
    Cache cache = Cache.createCache();
    assertSame( cache, Cache.createCache());
    cache.add( "a", "first");
    cache.add( "a", "second");
    assertTrue( cache.containsKey( "a"));
    assertEquals( "second", cache.get( "a"));
    cache.remove( "a");
    assertFalse( cache.containsKey( "a"));
    assertNull( cache.get( "a"));

    // The shared instance may carry counts from other code, so only the increase is checked.
    long hit = cache.getNumHit(), noHit = cache.getNumNoHit();
    cache.addHit();
    cache.addHit();
    cache.addNoHit();
    assertEquals( hit + 2, cache.getNumHit());
    assertEquals( noHit + 1, cache.getNumNoHit());
  }

  @Test
  public void managerRemovesExpiredItemsAndTellsTheirListener() throws Exception
  {
    Cache cache = new Cache();
    long timeout = cache.getTimeout();
    try
    {
      // The timeout in force at add time decides each item's expiry, so it is changed around each
      // add and restored in the finally.
      cache.setTimeout( 1);
      cache.add( "old", "value");
      cache.setTimeout( -1);
      cache.add( "forever", "value");
    }
    finally
    {
      cache.setTimeout( timeout);
    }
    final String[] told = new String[ 1];
    final CountDownLatch latch = new CountDownLatch( 1);
    ((CacheItem) cache.getCache().get( "old")).setListener( e -> { told[ 0] = e.getActionCommand(); latch.countDown(); });

    CacheManager manager = new CacheManager( cache.getCache());
    // Makes the manager check every 20 ms, so expiry shows up well within the waits below.
    manager.SLEEP_TIME = 20;
    Thread thread = new Thread( manager);
    thread.start();
    try
    {
      assertTrue( latch.await( 5, TimeUnit.SECONDS));
      assertEquals( CacheManager.EXPIRED, told[ 0]);
      // The listener may be called before the item leaves the map, so this polls up to 250 times
      // 20 ms, about 5 seconds.
      for( int i = 0; i < 250 && cache.containsKey( "old"); i++) Thread.sleep( 20);
      assertFalse( cache.containsKey( "old"));
      assertTrue( cache.containsKey( "forever"));
    }
    finally
    {
      // Stops the manager and closes the cache before joining, so the join does not wait on a
      // thread that is still looping.
      manager.stop();
      cache.close();
      thread.join( 5000);
    }
  }
}
