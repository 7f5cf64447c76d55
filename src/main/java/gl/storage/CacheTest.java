/*
 * Console check that stores one file through FsCache and reads it back by key, by filename and as
 * an item, printing the lengths and whether it is up to date. It then clears the cache and exits,
 * and it depends on the hardcoded paths existing. Further down, it fills the singleton Cache with
 * 100,000 strings and times single gets, an add and a remove.
 */
package gl.storage;

/**
 * Console test of Cache and FsCache.
 */
public class CacheTest {
    
    public static void main(String args[]) throws Exception {
        
        
        System.out.println("\n\n\n************** START FsCache test....**************");
        FsCache fscache = new FsCache("C:/Users/someuser/.gisFsCache/");
        // Sets the static TIMEOUT shared with Cache, so items built afterwards get timeout -1 and
        // the manager never removes them.
        fscache.setTimeout(-1l);
        
        // Creates the folder if it is absent and loads every serialized payload file already in it
        // before anything is stored.
        fscache.init();
        System.out.println("Test 1... store file");
        // The key is the hex SHA-1 of the filename string, and the payload is written into the
        // folder under that key.
        String key = fscache.storeFile("C:\\Users\\someuser\\netbeans_project\\GisVault\\web\\data\\fileVault.props");
        System.out.println("Test 2... retrieve file bytes from key");
        // Throws if the file's current lastModified differs from the stored mtime, so editing the
        // file between steps makes this fail.
        byte data[] = fscache.retrieveBytesFromKey(key);
        System.out.println("    retrieved length:" + data.length);
        
        System.out.println("Test 3... retrieve file bytes from filename");
        // Hashing the same filename gives the same key, so this finds the item stored in Test 1.
        data = fscache.retrieveBytesFromAnyString("C:\\Users\\someuser\\netbeans_project\\GisVault\\web\\data\\fileVault.props");
        System.out.println("    retrieved length:" + data.length);
        
        System.out.println("Test 4... retrieve fscacheitem from filename");
        FsCacheItem item = fscache.retrieveFsCacheItemFromAnyString("C:\\Users\\someuser\\netbeans_project\\GisVault\\web\\data\\fileVault.props");
        System.out.println("    retrieved FsCacheItem:" + item);
        // fromFile rereads the payload from disk and refreshes the item's sourceInfo, mtime and
        // size.
        System.out.println("    retrieved length:" + item.fromFile().length);
        
        // Prints the reason and returns false, rather than throwing, when the source changed or is
        // gone.
        System.out.println("    up to date:" + fscache.cacheItemUpToDate(item));
        
        System.out.println("will wait 60 sec...");
        // FsCache.clear removes entries from memory only; the payload files stay on disk for the
        // next init to load.
        fscache.clear();
        fscache = null;
        System.out.println("************** STOP FsCache test....**************");
        // Ends the JVM here with status 0.
        System.exit(0);
        System.out.println("************** START Cache test **************");
        
        Cache cache = Cache.createCache();
        long testStart;
        
        for (int i = 0; i < 100000; i++) {
            // Keys Object0 through Object99999 each map to their index as a string, so Object23
            // gives "23".
            cache.add("Object" + i, String.valueOf(i));
        }
        System.out.println("cache added item from Object0 to Object100000");
        System.out.println("***********************");
        System.out.println("Test 1...get item 23");

        testStart = System.currentTimeMillis();
        System.out.println(cache.get("Object23"));
        
        long testStop = System.currentTimeMillis();
        System.out.println("Testtime: " + (testStop - testStart));
        System.out.println("***********************");
        System.out.println("Test 2...get item -1");

        testStart = System.currentTimeMillis();
        // No such key exists yet, so get returns null until Test 5 adds it.
        System.out.println(cache.get("Object-1"));
        testStop = System.currentTimeMillis();
        System.out.println("Testtime: " + (testStop - testStart));
        System.out.println("***********************");
        System.out.println("Test 3...get item 8888");

        testStart = System.currentTimeMillis();
        System.out.println(cache.get("Object8888"));
        testStop = System.currentTimeMillis();
        System.out.println("Testtime: " + (testStop - testStart));
        System.out.println("***********************");
        System.out.println("Test 4...get item 33");

        testStart = System.currentTimeMillis();
        System.out.println(cache.get("Object33"));
        
        testStop = System.currentTimeMillis();
        System.out.println("Testtime: " + (testStop - testStart));
        System.out.println("***********************");
        System.out.println("Test 5...ADD item -1");

        testStart = System.currentTimeMillis();
        cache.add("Object-1", "-1");
        
        testStop = System.currentTimeMillis();
        System.out.println("Testtime: " + (testStop - testStart));
        System.out.println("***********************");
        System.out.println("Test 6...REMOVE item 333");

        testStart = System.currentTimeMillis();
        cache.remove("Object333");
        
        testStop = System.currentTimeMillis();
        System.out.println("Testtime: " + (testStop - testStart));
        System.out.println("will wait 60 sec...");
        // Sixty seconds equals SLEEP_TIME, which gives the manager thread about one sweep.
        Thread.currentThread().sleep(60000);
        // Cache.clear nulls the table and the manager's reference to it, which ends the manager
        // loop.
        cache.clear();
        cache = null;
        System.out.println("************** FINISHED Cache test....**************");
        
    }
    
}
