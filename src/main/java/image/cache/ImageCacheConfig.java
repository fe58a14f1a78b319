/*
 * Holds the Context whose cache directory DiskCacheFactory uses and the fixed subfolder name for
 * the image disk cache.
 */
package image.cache;

import android.content.Context;

public final class ImageCacheConfig implements DiskCacheFactory.DirectoryConfig{
    public final Context context;
            public final String cacheName;


    public ImageCacheConfig(Context context) {
        this.context = context;
        this.cacheName ="image_manager_disk_cache";
    }
}
