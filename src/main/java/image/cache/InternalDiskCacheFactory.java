package image.cache;

/**
 * A {@link DiskCache.CacheFactory} that builds {@link DiskCacheWrapper}s in
 * the internal disk cache directory.
 */
public final class InternalDiskCacheFactory extends DiskCacheFactory {




    /**
     * This adds nothing. The folder and the 250 MiB limit come from DiskCacheFactory.
     */
    public InternalDiskCacheFactory(ImageCacheConfig config) {
        super(config);
    }

}
