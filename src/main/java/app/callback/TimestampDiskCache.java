package app.callback;

import com.android.volley.Cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Disk cache that stamps each inserted entry with the insertion time. The cache policies use this time to decide expiry.
 */
public class TimestampDiskCache extends DiskBasedCache {

    /**
     * The size limit is in bytes; the factory passes 20 MiB.
     */
    public TimestampDiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public TimestampDiskCache(File rootDirectory) {
        super(rootDirectory);
    }

    /**
     * Stamps the entry with the current time before storing it.
     */
    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        // Timestamp the cache entry
        entry.serverDate = System.currentTimeMillis();

        // The caller's entry object is changed; its previous serverDate is lost.
        super.put(key, entry);
    }
}
