/*
 * Cache key contract: value equality, hashing, and feeding the key into a disk-cache digest.
 */
package cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public interface CacheKey {
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
