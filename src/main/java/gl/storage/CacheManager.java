/*
 * Runs as a low-priority background loop over the Hashtable it shares with Cache. Each round it
 * sleeps SLEEP_TIME, then walks every item and removes those whose positive timeout is earlier
 * than now, notifying each item's listener before removal. The loop ends when stop clears running
 * or when the table reference is set to null, and both are checked only at the top of each round.
 * As a result, one more sleep and sweep can follow a stop.
 */
package gl.storage;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class CacheManager.
 * This class executes under its own thread.
 * It wakes up every SLEEP_TIME ms. and removes timed out
 * items from the  hashtable
 */
public class CacheManager
        implements Runnable
{

    public static final String EXPIRED = "expired";
    /**
     * 60,000 ms, so an item can outlive its expiry by up to a minute.
     */
    protected long SLEEP_TIME = 60 * 1000;//every minute

    protected Hashtable hashTable = null;
    public boolean debug = false;
    public boolean running = true;

    protected CacheManager(Hashtable hash)
    {
        this.hashTable = hash;
    }

    public void stop() {
        running = false;
    }

    public void run()
    {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        int items = 0;

        while (running && hashTable != null) {
            try {
                // An interrupt only cuts the wait short, and the sweep still runs.
                Thread.currentThread().sleep(SLEEP_TIME);
            }
            catch (InterruptedException ie) {
            }
            long now = new Date().getTime();

            try {
                if (debug) {
                    System.out.println("Manager reports cache size " + hashTable.size());
                    System.out.println("Memory " + Runtime.getRuntime().totalMemory());
                    System.out.println("Memory free " + Runtime.getRuntime().freeMemory());
                }
                // Enumerations from Hashtable are not fail-fast, so removing entries during this
                // walk does not throw.
                Enumeration e = hashTable.elements();

                while (e.hasMoreElements()) {
                    CacheItem ci = (CacheItem) e.nextElement();

                    // Only positive expiries are removed: an item with timeout 1000 is removed
                    // once now is 1500, while items with -1 stay.
                    if (ci.timeout > 0) {
                        if (ci.timeout < now) {
                            ci.notifyListener(EXPIRED);
                            hashTable.remove(ci.key);
                            if (debug) {
                                System.out.println("Cache Manager Removed:" + ci.key + "Time; " + now);
                            }
                            ci = null;
                            items++;
                        }
                    }
                    else {
                        if (ci.timeout < 0){
                            if (debug){
                                System.out.println("item timeout infinite because is:"+ci.timeout);
                            }
                            
                        }
                    }
                }
                
                if (debug) {
                    System.out.println("Removed "+items+" this time.");
                }
                // Requests a full collection after every sweep, even when nothing was removed.
                Runtime.getRuntime().gc();
                items = 0;

            }
            catch (Exception ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }

        }//while
        System.out.println("cache manager stopped");
    }
}
