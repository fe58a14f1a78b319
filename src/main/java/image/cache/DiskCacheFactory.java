/*
 * Finds the image cache folder inside the app's cache directory and returns one process-wide
 * DiskCacheWrapper with a fixed size cap, or null when no usable folder exists.
 */
package image.cache;

import java.io.File;

/**
 * A {@link DiskCache.CacheFactory} that builds {@link DiskCacheWrapper}s in a
 * specified folder.
 */
public class DiskCacheFactory implements DiskCache.CacheFactory {

    /** Interface that allows lazy creation of the actual cache directory. */
    public interface DirectoryConfig {}

    public final DirectoryConfig config;
    public final int maxSize;



    public DiskCacheFactory(ImageCacheConfig config) {
        // 1024 × 1024 × 250 = 262,144,000 bytes, which is 250 MiB.
        this.maxSize = 1024*1024 * 250;
        this.config = config;
    }


    public final DiskCacheWrapper createDiskCache() {
        ImageCacheConfig factory=(ImageCacheConfig)config;
        File cacheDir = factory.context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = null;
        }
        else if (factory.cacheName != null) {
            cacheDir = new File(cacheDir, factory.cacheName);
        }
        if (cacheDir == null) {
            return null;
        }
        // mkdirs returns false when the folder already exists, so the exists-and-isDirectory check
        // keeps an existing cache usable; a plain file at that path gives null.
        if (cacheDir.mkdirs() || (cacheDir.exists() && cacheDir.isDirectory())) {
            int maxSize=this.maxSize;
            // Only the first successful call builds the wrapper, and later calls get that same
            // object even when they resolve a different folder.
            synchronized (DiskCacheWrapper.class) {
                if (DiskCacheWrapper.instance == null) {
                    DiskCacheWrapper.instance = new DiskCacheWrapper(cacheDir, maxSize);
                }
                return DiskCacheWrapper.instance;
            }
        }
        return null;
    }
}
