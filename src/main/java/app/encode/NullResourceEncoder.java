/*
 * ResourceEncoder that does nothing. encode leaves the stream untouched and always returns false,
 * and one shared INSTANCE serves every type parameter.
 */
package app.encode;

import app.resource.Resource;

import cache.ResourceEncoder;

import java.io.BufferedOutputStream;

public final class NullResourceEncoder<T> implements ResourceEncoder<T> {
    public static final NullResourceEncoder<?> INSTANCE = new NullResourceEncoder<>();

    @Override // cache.ResourceEncoder
    public String getId() {
        return "";
    }

    @Override
    public boolean encode(Resource<T> data, BufferedOutputStream resultFile) {
        return false;
    }
}
