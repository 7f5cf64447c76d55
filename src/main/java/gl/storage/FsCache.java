package gl.storage;

import gl.utilities.Util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * FileStore Cache extends from Cache.
 * Cached items are placed in a filesystem path.
 * After adding to cache, you are adviced to create the folder physically
 * on the system with toFile that use the fspath stored in the item.
 */
public class FsCache
        extends Cache
{

    private String fsPath;
    /**
     * Defaults to true, so all diagnostic output is on unless it is switched off.
     */
    public boolean debug = true;

    /**
     * Initialize the Filesystem cache.
     * 
     */
    public FsCache(String fs)
    {
        fsPath = fs;
        // Creates the table and starts its manager thread before init is called.
        getCache(); // init the cache in memory
    }

    /**
     * User must call init to pre-load from disk cached items.
     * 
     * @throws Exception 
     */
    public void init() throws Exception
    {

        File file = new File(fsPath);
        if (!file.exists()) {

            Util.mkdirs(fsPath);
            if (debug) {
                System.out.println("fs cache top folder created:" + fsPath);
            }
        }

        // If fsPath is not a readable directory, listFiles returns null and init throws
        // NullPointerException.
        load(file);
        file = null;

        if (debug) {
            System.out.println("fs cache initialized at path:" + fsPath);
        }

    }

    /**
     * Load cached items from the filesystem.
     * Each file is a cached item serialized on disk.
     */
    private void load(File file)
    {
        //assume is a folder
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {

            if (files[i].getName() != "." && files[i].getName() != "..") {//skip dots

                if (debug) {
                    System.out.println("will try to load cached item:" + files[i].getName());
                }
                try {

                    // payloadFromInputStream also closes this stream, so the later close is a
                    // second close.
                    FileInputStream in = new FileInputStream(files[i]);
                    Payload pl = FsCacheItem.payloadFromInputStream(in);
                    //pl has data etc
                    in.close();

                    // The key comes from the payload, not the file name. The path is rebuilt from
                    // that key, and the in-memory object is "" because the data lives on disk.
                    FsCacheItem item = new FsCacheItem("", pl.key, fsPath + "/" + pl.key);
                    // The file is read twice. This second read restores sourceInfo and mtime.
                    item.fromFile(); // loads the data, source info and mtime from disk
                    //keys are the sha1 of the real item

                    add(pl.key, item); //may consume too much memory if cache is big

                    if (debug) {
                        System.out.println("item loaded: source=" + item.sourceInfo + "; mtime=" + item.mtime);
                    }

                } catch (Exception e) {
                    // A bad file is logged and skipped, and loading continues with the rest.
                    System.err.println("Error loading cache item " + files[i].getName() + ":" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void clear()
    {
        if (debug) {
            System.out.println(" clear num items:" + getCache().keySet().size());
        }

        // Keys are copied first so that removal does not act on the live key set.
        List<String> tmp = Collections.list(getCache().keys());
        String[] keys = new String[tmp.size()];
        keys = tmp.toArray(keys);

        // Unlike Cache.clear, this keeps the table and manager thread alive and leaves the disk
        // files in place.
        for (int i = 0; i < keys.length; i++) {
            remove(keys[i]);
        }

    }

    /**
     * Get the path where the cache is stored.
     */
    public String getFsPath()
    {
        return fsPath;
    }

    /**
     * Get cache size.
     */
    public int getSize()
    {
        return getCache().keySet().size();
    }

    public final String[] getKeys()
    {
        String[] res = new String[getCache().keySet().size()];
        Iterator it = getCache().keySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            res[i] = (String) it.next();
            i++;
        }
        return res;
    }

    /**
     * Check if a given source changed
     * throws an exceptin for various reasons
     */
    private boolean checkSourceInfoChanged(String sourceInfo, long mtime)
            throws Exception
    {
        // Returns only false. Every other outcome throws, so callers never see true.
        boolean changed = true;//assume changed unless proven otherwise
        if (sourceInfo != null) {

            // The format is "type|path", for example "File|/d/a.props", which gives type "File"
            // and path "/d/a.props". The type must be non-empty (pos > 0).
            int pos = sourceInfo.indexOf("|");
            if (pos > 0) {
                //get the type of source: File for example
                String type = sourceInfo.substring(0, pos);
                String path = sourceInfo.substring(pos + 1);
                if (debug) {
                    System.out.println("checkSourceInfoChanged: type=" + type + "; path=" + path);
                }

                if (type.equals("File")) {
                    File file = new File(path);
                    if (file.exists()) { //file might have been deleted: no longer valid
                        long m = file.lastModified();
                        // Exact millisecond equality with the stored mtime. A source that is older
                        // is rejected as well as one that is newer.
                        if (m == mtime) {
                            System.out.println("checkSourceInfoChanged: mtime is unchanged");
                            changed = false;
                        } else if (m < mtime) {
                            throw new Exception("checkSourceInfoChanged: source is older: " + m + " vs cached:" + mtime);
                        } else {
                            throw new Exception("checkSourceInfoChanged: source is newer: " + m + " vs cached:" + mtime);
                        }
                    } else {
                        throw new Exception("checkSourceInfoChanged: source not found");
                    }
                } else {
                    throw new Exception("unsupported sourceInfo type:" + type);
                }
            } else {
                throw new Exception("bad source info format:" + sourceInfo);
            }
        } else {
            throw new Exception("checkSourceInfoChanged: no source info");
        }

        return changed;
    }

    /**
     * Check if is up to date and still valid calculating the cache key.
     */
    public boolean cacheItemUpToDateAnyString(String anyString) throws Exception
    {
        //check if the source has changed after the item was loaded

        boolean valid = false;
        // This throws for a missing key or any source mismatch before the checks below run.
        FsCacheItem item = retrieveFsCacheItemFromAnyString(anyString);

        if (item.sourceInfo != null) {
            // An mtime of 0 means unknown, so the item is reported invalid without touching the
            // source.
            if (item.mtime != 0) {

                if (!checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
                    valid = true;
                }

            } else {
                System.out.println("can not verify cache item up to date because it has no mtime");
            }
        } else {
            System.out.println("can not verify cache item up to date because it has no source info");
        }

        return valid;
    }

    /**
     * Check is cache item is valid (ie up to date against changes).
     */
    public boolean cacheItemUpToDate(FsCacheItem item) throws Exception
    {
        boolean valid = false;

        if (item.sourceInfo != null) {
            if (item.mtime != 0) {

                try {
                    if (!checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
                        valid = true;
                    }
                } catch (Exception e) {
                    System.out.println("cache item not up to date: " + e.getMessage());
                }

            } else {
                System.out.println("can not verify cache item up to date because it has no mtime");
            }
        } else {
            System.out.println("can not verify cache item up to date because it has no source info");
        }

        return valid;
    }

    /**
     * Check is cache item is valid (ie up to date against changes).
     * Use passed in key instead of calculating it from the anyString.
     */
    public boolean cacheItemUpToDateKey(String key) throws Exception
    {

        //will check if the source has changed after the item was loaded
        boolean valid = false;
        FsCacheItem item = retrieveFsCacheItemFromKey(key);

        if (item.sourceInfo != null) {
            if (item.mtime != 0) {

                if (!checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
                    valid = true;
                }

            } else {
                System.out.println("can not verify cache item up to date because it has no mtime");
            }
        } else {
            System.out.println("can not verify cache item up to date because it has no source info");
        }

        return valid;
    }

    /**
     * Check if an item is cached according to the anyString key.
     * Will convert the string to sha1 to check the cache.
     */
    public boolean containsAnyStringKey(String filename)
    {
        // Same result as containsAnyString, since buildKey is this same hash.
        String key = stringToShaHex(filename);
        return containsKey(key);
    }

    /**
     * Check if an item is cached according to the anyString.
     * will convert filename to sha1 to check the cache.
     */
    public boolean containsAnyString(String filename)
    {
        String key = buildKey(filename);

        return containsKey(key);
    }

    /**
     * Check if an item is cached according to the filename.
     * will convert filename to sha1 to check the cache.
     * Pass -1 as mtime so it will be read from the file.
     *  
     * @exception Exception thrown from file errors.
     */
    public boolean containsFilenameAndStillValid(String filename, long mtime) throws Exception
    {
        if (debug) {
            System.out.println("containsFilenameAndStillValid; filename=" + filename + "; mtime=" + mtime);
        }

        // -1 reads mtime from the file; the cached item must carry that same mtime.
        if (mtime == -1) {

            if (debug) {
                System.out.println("containsFilenameAndStillValid; mtime from file");
            }

            File file = new File(filename);
            if (file.exists() && file.isFile() && file.canRead()) {
                mtime = file.lastModified();
                if (debug) {
                    System.out.println("containsFilenameAndStillValid; mtime=" + mtime);
                }
            } else {
                throw new Exception("can not read file:" + filename);
            }
        }

        String key = buildKey(filename);

        return containsKey(key) && ((FsCacheItem) get(key)).mtime == mtime;
    }

    /**
     * Get a file contents and store it into cache; returns the key.
     * 
     * @param filename The filename to be read and cached
     * @return the cache key
     * @exception Exception File not found, read errors.
     */
    public String storeFile(String filename) throws Exception
    {

        if (debug) {
            System.out.println("storeFile; filename=" + filename);
        }

        File file = new File(filename);
        if (file.exists() && file.isFile() && file.canRead()) {
            Path path =
                    Paths.get(filename);
            byte[] data =
                    Files.readAllBytes(path);

            if (debug) {
                System.out.println("storeFile; bytes length=" + data.length);
            }


            // Different spellings of the same path give different keys.
            String key = buildKey(filename);

            if (debug) {
                System.out.println("storeBytes; key=" + key);
            }


            FsCacheItem item = new FsCacheItem("", key, fsPath + "/" + key);
            // This is the form that checkSourceInfoChanged parses; retrieval fails without it.
            item.sourceInfo = "File|" + filename;
            // Must be set before toFile, which copies mtime into the persisted payload.
            item.setmtime(file.lastModified());

            // Written before add, so the memory table never points to a file that was not written.
            item.toFile(data);
            add(key, item);
            if (debug) {
                System.out.println("storeBytes; item stored");
            }

            return key;
        } else {
            throw new Exception("can not read file:" + filename);
        }
    }

    /**
     * Method storeBytes
     *
     * @param anyString
     * @param data
     * @param sourceInfo 
     * @param mtime 
     * @exception Exception
     * @return
     *  */
    public String storeBytes(String anyString, byte data[], String sourceInfo, long mtime)
            throws Exception
    {

        if (debug) {
            System.out.println("storeBytes; filename=" + anyString + "; bytes length=" + data.length);
        }

        if (debug) {
            System.out.println("storeBytes; key=" + buildKey(anyString));
        }

        String key = buildKey(anyString);
        FsCacheItem item = new FsCacheItem("", key, fsPath + "/" + key);
        //key has already the sha1
        item.sourceInfo = sourceInfo;
        item.setmtime(mtime);


        item.toFile(data);
        add(key, item);

        if (debug) {
            System.out.println("storeBytes; item stored");
        }

        return key;
    }

    /**
     * Method retrieveBytesFromKey
     *
     * @param key
     * @exception Exception
     * @return
     */
    public byte[] retrieveBytesFromKey(String key)
            throws Exception
    {

        if (debug) {
            System.out.println("retrieveBytes; key=" + key);
        }

        // An unknown key is an exception, never null.
        if (!containsKey(key)) {
            throw new Exception("key not found:" + key);
        }
        //return FsCacheItem from key
        FsCacheItem item = (FsCacheItem) get(key);

        //check only if changed not if valid mtime
        if (checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
            throw new Exception("source changed or gone");
        }

        return item.fromFile();
    }

    /**
     * Method retrieveFsCacheItemFromAnyString
     *
     * @param any
     * @exception Exception
     * @return
     */
    public FsCacheItem retrieveFsCacheItemFromAnyString(String any)
            throws Exception
    {

        if (debug) {
            System.out.println("retrieveCacheItemFromAnyString; anyString=" + any);
        }

        String key = buildKey(any);

        if (debug) {
            System.out.println("retrieveCacheItemFromAnyString; key=" + key);
        }

        if (!containsKey(key)) {
            throw new Exception("key not found:" + key);
        }

        FsCacheItem item = (FsCacheItem) get(key);

        if (checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
            throw new Exception("source changed or gone");
        }

        return item;
    }

    /**
     * Method retrieveFsCacheItemFromKey
     *
     * @param key
     * @exception Exception
     * @return
     */
    public FsCacheItem retrieveFsCacheItemFromKey(String key)
            throws Exception
    {

        if (debug) {
            System.out.println("retrieveCacheItemFromKey; key=" + key);
        }

        if (!containsKey(key)) {
            throw new Exception("key not found:" + key);
        }

        FsCacheItem item = (FsCacheItem) get(key);
        // Refreshes sourceInfo and mtime from disk before checking. The other retrieve methods
        // check the in-memory values.
        item.fromFile();

        if (checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
            throw new Exception("source changed or gone");
        }

        return item;
    }

    private final String buildKey(String anyString)
    {
        return stringToShaHex(anyString);
    }

    /**
     * Method retrieveBytesFromAnyString
     *
     * @param any
     * @exception Exception
     * @return
     */
    public byte[] retrieveBytesFromAnyString(String any)
            throws Exception
    {

        if (debug) {
            System.out.println("retrieveBytesFromAnyString; anyString=" + any);
        }


        String key = buildKey(any);

        if (debug) {
            System.out.println("retrieveBytesFromAnyString; key=" + key);
        }

        if (!containsKey(key)) {
            throw new Exception("key not found:" + key);
        }
        //return FsCacheItem from key
        FsCacheItem item = (FsCacheItem) get(key);

        if (checkSourceInfoChanged(item.sourceInfo, item.mtime)) {
            throw new Exception("source changed");
        }

        return item.fromFile();
    }

    /**
     * Load bytes from the filesystem cache and fall back to a straight read if
     * cache miss.
     */
    public byte[] cacheHit(String filename)
            throws Exception
    {

        // On a hit whose source changed, the file is read and stored again as on a miss.
        if (containsAnyString(filename) && cacheItemUpToDate((FsCacheItem) get(buildKey(filename)))) {
            return retrieveBytesFromAnyString(filename);
        } else {
            //read it
            Path path =
                    Paths.get(filename);
            byte[] data =
                    Files.readAllBytes(path);
            //then store it
            File file = new File(filename);
            // On a miss, the item is stored with the file's current lastModified. A later hit then
            // passes the check until the file changes.
            storeBytes(filename, data, "File|" + filename, file.lastModified());
            file = null;
            return data;
        }
    }

    @Override
    public void remove(String key)
    {
        // The disk file stays, so the next init loads this item again.
        getCache().remove(key);
    }

    /**
     * Creates a sha1 checksum from the given string.
     * @return String sha1 in hex format.
     */
    public final String stringToShaHex(String s)
    {
        // SHA-1 gives 20 bytes, which is 40 hex characters and the on-disk file name.
        byte datab[] = DigestUtils.sha(s);
        return new String(encodeHexBytes(datab));
    }

    /**
     * Encode bytes in hex.
     *
     * 
     * @return String
     */
    public final String encodeHexBytes(byte b[])
    {
        return new String(Hex.encodeHex(b));
    }

    /**
     * Decode a string in hex into bytes.
     * @return byte[]
     * @exception Exception
     */
    public final byte[] decodeHexString(String s)
            throws Exception
    {
        return Hex.decodeHex(s.toCharArray());
    }
}
