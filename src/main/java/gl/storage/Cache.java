/*
 * Keeps objects in memory in a lazily built Hashtable, each wrapped in a CacheItem whose expiry
 * comes from the static TIMEOUT. The first call to getCache creates the table and starts a
 * CacheManager thread that sweeps expired entries from that same table. createCache hands out one
 * shared instance; the hit counters are kept apart and get does not update them.
 */
package gl.storage;

import java.util.Hashtable;

/**
 * Class Cache
 *   stores objects in memory
 */
public class Cache
{
    private Hashtable cache = null;
    private CacheManager cacheManager = null;
    /**
     * Static, so setTimeout on any instance, an FsCache included, changes the expiry of every
     * CacheItem built afterwards; 1000*60*30 = 1,800,000 ms, thirty minutes, and zero or less
     * means no expiry.
     */
    protected static long TIMEOUT = 1000 * 60 * 30; // 1000ms*60sec is one minute;
    private CacheManager managerThread = null;
    
    private long hit = 0L;
    private long nohit = 0L;

    Cache()
    {
    }
    
    public final void setTimeout(long i){
        
        TIMEOUT = i;
    }
    
    public long getTimeout(){
        return TIMEOUT;
    }
    
    /**
     * Synchronized so that concurrent increments are not lost; the getters read without the lock.
     */
    public synchronized void addHit(){
        hit++;
    }
    
    public synchronized void addNoHit(){
        nohit++;
    }
    
    public long getNumHit(){
        return hit;
    }
    
    public long getNumNoHit(){
        return nohit;
    }

    public void add(String key, Object o)
    {
        // Replaces any item already under this key, which also restarts its expiry.
        getCache().put(key, new CacheItem(o, key));
    }

    public void close()
    {
        // Needs getCache to have run first, since that is what creates cacheManager; stop only
        // sets a flag, which the thread sees after its current sleep.
        cacheManager.stop();
        cache = null;
    }

    public void clear()
    {
        // Nulling both this table and the manager's reference ends the manager loop, and the next
        // getCache builds a new table and a new manager.
        cache = null;
        cacheManager.hashTable = null;
        System.out.println("Finalizing cache and cache Manager");
    }
    
    private static Cache thisCache = null;
    
    public static Cache createCache(){
        if (thisCache == null) thisCache = new Cache();
        return (thisCache);
    }

    public Object get(String key)
    {
       // Returns null both for keys never added and for items the manager has already expired.
       CacheItem item = (CacheItem)getCache().get(key);

        if (item != null) {
            return item.object;
        }
        return null;
    }

    /**
     * Lazily creates the table and starts its manager thread.
     */
    public Hashtable getCache(){
        if (cache == null) {
                // Starts with room for 1000 entries and grows as needed.
                cache = new Hashtable<>(1000);

                cacheManager = new CacheManager(cache);
                (new Thread(cacheManager)).start();
        }
    
        return cache;
    }

    public void remove(String key)
    {
        getCache().remove(key);

    }
    public boolean containsKey(Object o){
        return getCache().containsKey(o);    
    }

}
