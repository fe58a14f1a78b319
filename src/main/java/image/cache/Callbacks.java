/*
 * Empty marker types: DiskCacheWriter holds a Callback and casts it to LoadEngine.
 */
package image.cache;

public interface Callbacks {
    public interface Callback {

    }
}
