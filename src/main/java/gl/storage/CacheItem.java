/*
 * Wraps a cached object with its key, an absolute expiry time and an optional listener that is
 * told when the manager expires the item.
 */
package gl.storage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

/**
 * CacheItem - represent a cached element
 */
public class CacheItem
{

    protected long timeout = 0;
    protected long mtime = 0;
    protected Object object = null;
    protected String key = null;
    protected ActionListener listener;

    protected CacheItem(Object o, String key)
    {
        this.object = o;
        //add timeout
        if (Cache.TIMEOUT > 0){
        // Expiry is wall-clock now plus Cache.TIMEOUT, so with 1,800,000 it lands thirty minutes
        // after construction; -1 marks an item the manager never removes.
        timeout = (new Date()).getTime() +
                Cache.TIMEOUT;
        }else{
            timeout = - 1; //no timeout

        }
        this.key = key;
    }

    public void setListener(ActionListener l)
    {
        listener = l;
    }
    
    public final void setmtime(long t){
        mtime = t;
    }
    
    public final long getmtime(){
        return mtime;
    }

    public void notifyListener(String s)
    {
        if (listener != null) {
            // The event source is this item, and the command string is whatever the caller passes,
            // EXPIRED when the manager calls it.
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, s);
            listener.actionPerformed(e);
        }
        else {
            System.out.println("notifyListener: no listener!!");
        }
    }
}
