package gl.storage;

import java.io.Serializable;

/**
 * Used when caching an item through serialization.
 * 
 */
public class Payload
        implements Serializable
{

    /**
     * Stored with default Java serialization, so changing fields can make existing cache files
     * unreadable.
     */
    public byte[] data;
    public String key;
    public String sourceInfo;
    public long mtime = 0;

    public Payload(String k, byte[] d)
    {
        key = k;
        data = d;
    }
}
