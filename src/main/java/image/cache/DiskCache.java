package image.cache;

import java.io.File;

import cache.CacheKey;
import engine.DiskCacheJob;

/** A disk cache. */
public interface DiskCache {

    /** A factory class that can produce a disk cache. */
    public interface CacheFactory {}

    /** Write the data for the given key to the cache using the given writer. */
    void write(CacheKey key, DiskCacheJob.Writer writer);

    /** Clear the disk cache. */
    void clear();

    /** Removes the cache entry for the given key. */
    void delete(CacheKey key);

    /** Gets the file for the given {@link CacheKey}. */
    File getFile(CacheKey key);
}
