package gl.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Cache item that is stored on disk.
 * Data is read and written on disk and every object and data is serialized and
 * deserialized on those methods. 
 */
public class FsCacheItem
        extends CacheItem
{

    public String fspath = null;
    /**
     * -1 until toFile or fromFile sets it.
     */
    public long size = -1;
    public String sourceInfo;

    /**
     * Construct a filesystem cache item.
     *
     * @param o   Data to be cached and ideally persisted on disk.
     * @param key The key used as reference
     * @param path The disk path relative or absolute used to persist the cache item.
     */
    public FsCacheItem(Object o, String key, String path)
    {
        // FsCache passes "" here; the real data lives only in the file.
        super(o, key);
        fspath = path;
    }

    public void setSourceInfo(String s)
    {
        sourceInfo = s;
    }

    public String getSourceInfo()
    {
        return sourceInfo;
    }

    /**
     * Create a payload out of the object
     * return a byte array.
     * 
     * @throws Exception
     */
    public static byte[] payloadToByteArray(Object o)
            throws Exception
    {

        ByteArrayOutputStream out =
                new ByteArrayOutputStream();
        ObjectOutputStream oout =
                new ObjectOutputStream(out);
        oout.writeObject(o);
        // Closing flushes the object stream; reading the bytes before this could give an
        // incomplete result.
        oout.close();
        out.close();
        return out.toByteArray();
    }

    public static Payload payloadFromInputStream(FileInputStream fileIn)
            throws Exception
    {

        Payload p;
        try {
            ObjectInputStream in = new ObjectInputStream(fileIn);
            //return data and any other info/structure
            p = (Payload) in.readObject();
            in.close();
        } finally {
            // Also closes the caller's stream, on an error too.
            fileIn.close();
        }

        return p;
    }

    /**
     * Save the item to a file on disk under the filesystem path
     * stored in this object.
     * @throws Exception
     */
    public void toFile(byte[] data)
            throws Exception
    {
        System.out.println("toFile; path:" + this.fspath);
        size = data.length;

        File file = new File(fspath);
        if (!file.exists()) {
            // Files.write below creates or truncates the file anyway.
            file.createNewFile();
        }

        Path path =
                Paths.get(fspath);
        //data into payload
        Payload load = new Payload(this.key, data);
        // sourceInfo and mtime must be set before this call to be persisted.
        load.sourceInfo = this.sourceInfo;
        load.mtime = this.mtime;
        Files.write(path, payloadToByteArray(load));
    }

    /**
     * Read data from fspath and return bytes.
     * 
     * @return byte[]
     * @exception Exception
     */
    public byte[] fromFile()
            throws Exception
    {
        System.out.println("fromFile:" + fspath);
        Path path =
                Paths.get(fspath);
        FileInputStream in = new FileInputStream(path.toFile());
        //return data and any other info/structure
        Payload load = payloadFromInputStream(in);

        // Overwrites the in-memory sourceInfo and mtime with the values stored on disk.
        this.sourceInfo = load.sourceInfo;
        this.mtime = load.mtime;
        //put in mem size info
        this.size = load.data.length;

        return load.data;
    }

    public String getInfo()
    {
        return "FsCacheItem: key=" + this.key + " fspath=" + this.fspath + "; data length:" + this.size;
    }
}
