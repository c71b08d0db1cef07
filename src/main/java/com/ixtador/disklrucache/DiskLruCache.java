/*
 * Keeps a key-value map on disk by serializing one CacheMap object into a single file inside the
 * given sub-directory of the application's cache directory. Every public operation is synchronized
 * and reads the whole map from the file, acts on it, and for changes writes the whole map back, so
 * no map is held in memory between calls. Each entry carries the time it was put, and entries
 * whose age reaches the configured maximum are dropped on get and on purge, which the constructor
 * runs once. Read or write failures are logged and answered by deleting the file, so the next call
 * starts from an empty map.
 */
package com.ixtador.disklrucache;

import android.content.Context;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * K and V must be Serializable because both are written out inside the CacheMap.
 */
public class DiskLruCache<K extends Serializable, V extends Serializable> {
    
    private static final String TAG = "DiskLruCache";
    
    /**
     * Every instance built with the same sub-directory resolves to the same path,
     * cacheDir/subDir/cache_file.
     */
    private static final String CACHE_FILE_NAME = "cache_file";
    
    // Activity context
    private final Context mContext;
    
    // Sub-directory of application cache dir
    private final String mSubDir;
    
    // Disk cache object
    private File mCacheFile;
    
    // Whether the cache is created new
    private boolean mNewCache = false;
    
    // Max cache life time in milliseconds: -1 for no limit
    private final long mMaxCacheAgeMillis;

    // Whether operation on cache needs reattempt
    private boolean mReattempt = false;
    
    // No time limit for cache
    public final static long UNLIMITED = -1L;
    
    /**
     * Create cache with given context and cache subdirectory
     * 
     * @param context
     * @param subDir
     * @param maxCacheAgeInMillis
     *              Milliseconds after which to purge the cache
     *              -1 for no limit
     */
    public DiskLruCache(Context context, String subDir, long maxCacheAgeInMillis) {
        mContext = context;
        mSubDir = subDir;
        mMaxCacheAgeMillis = maxCacheAgeInMillis;
        // Runs before any other call, so expired entries are removed from the file at
        // construction; on first use it also creates the file.
        this.purgeCacheOfOldResources();
    }
    
    /**
     * Create cache with given context and cache subdirectory
     * {@link #UNLIMITED} maxAge by default 
     * 
     * @param context
     * @param subDir
     */
    public DiskLruCache(Context context, String subDir) {
        this(context, subDir, UNLIMITED);
    }
    
    /**
     * Returns true once the write-back call returns; the entry's time is reset to now even if the
     * key already existed, because CacheMap.put records the time on every put.
     */
    public final synchronized boolean put(K key, V value) {
        if (key == null) {
            throw new NullPointerException("key is null");
        }
        
        if (value == null) {
            throw new NullPointerException("value is null");
        }
        
        CacheMap<K, V> cacheMap;
        try {
            cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                cacheMap.put(key, value);   
                this.putCacheMapIntoCache(cacheMap);
                mReattempt = false;
                return true;
            }
        } catch (Exception e) {
            // On any failure the file is deleted and the put is retried once against the fresh
            // empty map that follows; mReattempt blocks a second retry and is cleared only by a
            // successful put or by purge reading a map.
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
            if (!mReattempt) {
                mReattempt = true;
                return this.put(key, value);
            }
        }
        // Reached when the map could not be read (null) or the single retry also failed.
        return false;
    }
    
    public final synchronized V get(K key) {
        if (key == null) {
            throw new NullPointerException("key is null");
        }
        
        CacheMap<K, V> cacheMap;
        try {
            cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                // A null result means absent, expired, unreadable or failed; an expired entry is
                // removed and the map rewritten before null is returned.
                if (!this.isResourceOld(cacheMap, key)) {
                    return cacheMap.get(key);
                } else {
                    cacheMap.remove(key);
                    this.putCacheMapIntoCache(cacheMap);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        
        return null;
    }
    
    /**
     * Unlike put and get, a null key is not rejected here; it is passed straight to the map.
     */
    public final synchronized V remove(K key) {
        CacheMap<K, V> cacheMap;
        try {
            cacheMap = this.getCacheMapFromCache();
            if (cacheMap == null) {
                return null;
            }

            // CacheMap.remove also drops the key's time, and the file is rewritten even when the
            // key was absent.
            V value = cacheMap.remove(key);
            this.putCacheMapIntoCache(cacheMap);

            return value;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        return null;
    }
    
    public final synchronized boolean containsKey(K key) {
        boolean result = false;
        try {
            CacheMap<K, V> cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                // Expiry is not checked, so an expired entry still counts until a get or purge
                // removes it.
                result = cacheMap.containsKey(key);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        
        return result;
    }
    
    public final synchronized boolean containsValue(V value) {
        boolean result = false;
        try {
            CacheMap<K, V> cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                result = cacheMap.containsValue(value);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        
        return result;
    }
    
    /**
     * Counts expired entries as well; on failure the file is deleted and 0 returned, matching the
     * empty map the next call starts from.
     */
    public final synchronized int size() {
        try {
            CacheMap<K, V> cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                return cacheMap.size();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        
        return 0;
    }
    
    public final synchronized boolean isEmpty() {
        try {
            CacheMap<K, V> cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                return cacheMap.isEmpty();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        
        return true;
    }
    
    /**
     * The returned set views a map just read from the file: changes made through it are never
     * written back, and later puts do not show up in it. Null on failure.
     */
    public final synchronized Set<Map.Entry<K, V>> snapshot() {
        try {
            CacheMap<K, V> cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                return cacheMap.entrySet();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
        }
        
        return null;
    }
    
    /**
     * Returns true also when an error deleted the file, because the next call then starts from an
     * empty map; false only when the map could not be read.
     */
    public final synchronized boolean clear() {
        try {
            CacheMap<K, V> cacheMap = this.getCacheMapFromCache();
            if (cacheMap != null) {
                cacheMap.clear();
                this.putCacheMapIntoCache(cacheMap);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true when entries were checked and the trimmed map written, or when an error caused
     * the file to be deleted; an empty or unreadable map gives false.
     */
    public final synchronized boolean purgeCacheOfOldResources() {
        CacheMap<K, V> cacheMap;
        try {
            cacheMap = this.getCacheMapFromCache();
            if (cacheMap == null) {
                return false;
            }
            
            // A readable map resets the retry flag, so a later failing put may retry again.
            mReattempt = false;
            
            Set<K> keys = cacheMap.keySet();
            if (!keys.isEmpty()) {
                int length = keys.size();
                // Keys are copied to an array first because removing from the map while iterating
                // its live keySet would throw ConcurrentModificationException.
                Object[] entries = new Object[length];
                keys.toArray(entries);
                K key;
                for (int index = 0; index < length; index++) {
                    key = (K) entries[index];
                    if (isResourceOld(cacheMap, key)) {
                        cacheMap.remove(key);
                    }
                }
                this.putCacheMapIntoCache(cacheMap);
                return true;
            }
        } catch (EOFException e) {
            Log.e(TAG, e.getMessage());
            // On end-of-file the cache is marked new and the purge is retried once, which then
            // sees an empty map and returns false.
            mNewCache = true;
            if (!mReattempt) {
                mReattempt = true;
                return this.purgeCacheOfOldResources();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.deleteCacheFile();
            return true;
        }
        
        return false;
    }
    
    /**
     * Creates the sub-directory and file when missing and marks the cache new only when the file
     * was just created, so the first read returns an empty map instead of parsing an empty file;
     * an existing file leaves mNewCache unchanged.
     */
    protected void getCacheFile() {
        File cacheSubDir = new File(mContext.getCacheDir(), mSubDir);
        cacheSubDir.mkdirs();
        mCacheFile = new File(cacheSubDir, CACHE_FILE_NAME);
        if (!mCacheFile.exists()) {
            try {
                mNewCache = mCacheFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    
    protected boolean deleteCacheFile() {
        if (mCacheFile != null && mCacheFile.exists()) {
            boolean result = mCacheFile.delete();
            // Clearing mCacheFile makes the next stream call rebuild the path and recreate the
            // file through getCacheFile.
            mCacheFile = null;
            return result;
        }
        return false;
    }
    
    /**
     * Creates and returns a ObjectInputStream object
     * 
     * @return null if any error was encountered
     * @throws EOFException indicate empty cache file
     */
    protected ObjectInputStream getCacheOIS() throws EOFException {
        if (mCacheFile == null || !mCacheFile.exists()) {
            getCacheFile();
        }
        
        try {
            FileInputStream fis = new FileInputStream(mCacheFile);
            try {
                return new ObjectInputStream(fis);
            } catch (IOException e) {
                try {
                    // The file stream is closed here because no ObjectInputStream exists yet to
                    // close it.
                    fis.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
    
    /**
     * Creates and returns a ObjectOutputStream object
     * @return null if any error was encountered
     */
    protected ObjectOutputStream getCacheOOS() {
        if (mCacheFile == null || !mCacheFile.exists()) {
            getCacheFile();
        }
        
        try {
            // Opening with append false truncates the file, so each write replaces the whole
            // previous map.
            FileOutputStream fos = new FileOutputStream(mCacheFile, false);
            return new ObjectOutputStream(fos);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
    
    /**
     * Get a CacheMap object from cache file.
     * 
     * @return A CacheMap object, or null if the cache file could not be read
     * @throws Exception
     *              Some unknown error was encountered
     */
    protected CacheMap<K, V> getCacheMapFromCache() throws Exception {
        // A new cache has nothing worth reading yet, so an empty map is returned without touching
        // the file.
        if (mNewCache) {
            return new CacheMap<K, V>();
        }
        
        CacheMap<K, V> cacheMap = null;
        ObjectInputStream ois;
        try {
            ois = getCacheOIS();
        } catch (EOFException e) {
            // The recursive call returns at once through the mNewCache branch above.
            mNewCache = true;
            return getCacheMapFromCache();
        }
        if (ois != null) {
            try {
                Object readObject = ois.readObject();
                ois.close();
                // Any other object type in the file leaves this null, which callers treat as
                // failure without deleting the file.
                if (readObject != null && readObject instanceof CacheMap<?, ?>) {
                    cacheMap = (CacheMap<K, V>) readObject;
                }
            } catch (ClassNotFoundException e) {
                throw e;
            } catch (IOException e) {
                // An empty stream after the header counts as an empty map; other I/O and class
                // errors propagate so the caller deletes the file.
                if (e instanceof EOFException) {
                    cacheMap = new CacheMap<K, V>();
                } else {
                    throw e;
                }
            }
        }

        return cacheMap;
    }
    
    /**
     * Serialize the CacheMap object to cache file
     * 
     * @param cacheMap
     * @throws Exception
     *            Some unknown error has been encountered
     */
    protected void putCacheMapIntoCache(CacheMap<K, V> cacheMap) throws Exception {
        if (cacheMap == null) {
            return;
        }

        // If no output stream could be opened, nothing is written and no error reaches the caller.
        ObjectOutputStream oos = getCacheOOS();
        if (oos != null) {
            try {
                oos.writeObject(cacheMap);
                oos.close();
                // After a write the file holds real data, so later reads parse it instead of
                // returning the new-cache empty map.
                mNewCache = false;
            } catch (IOException e) {
                throw e;
            }
        }
    }
    
    /**
     * Old means the time since the key's last put is at least the limit: with a limit of 60000 ms
     * and a put at 1000, now 61000 gives age 60000, so the entry is old, while now 60999 is not.
     * Keys without a recorded time, and caches set to UNLIMITED, are never old.
     */
    protected boolean isResourceOld(CacheMap<K, V> cacheMap, K key) {
        if (mMaxCacheAgeMillis != UNLIMITED) {
            if (cacheMap != null) {
                long cachedTime = cacheMap.getResourceCacheTimeMillis(key);
                if (cachedTime == -1L) {
                    return false;
                }
                long age = System.currentTimeMillis() - cachedTime;
                if (age >= mMaxCacheAgeMillis) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Keeps each key's put time in a parallel map; because that map is a field of this
     * Serializable subclass, the times are written to the file with the entries and survive
     * between calls.
     */
    static final class CacheMap<K, V> extends LinkedHashMap<K, V> implements Cacheable {
        private final Map<K, Long> mCacheTimeMaps;
        
        public CacheMap () {
            super();
            mCacheTimeMaps = new HashMap<K, Long>();
        }
        
        @Override
        public V put(K key, V value) {
            // Recording the time on every put means overwriting a key restarts its age.
            mCacheTimeMaps.put(key, System.currentTimeMillis());
            return super.put(key, value);
        }
        
        @Override
        public V remove(Object key) {
            // Dropping the time keeps the two maps in step.
            mCacheTimeMaps.remove(key);
            return super.remove(key);
        }
        
        /**
         * -1 signals no recorded time, which isResourceOld treats as not expired.
         */
        public final long getResourceCacheTimeMillis(K key) {
            if (mCacheTimeMaps.containsKey(key)) {
                return mCacheTimeMaps.get(key);
            } else {
                return -1L;
            }
        }
    }
    
}
