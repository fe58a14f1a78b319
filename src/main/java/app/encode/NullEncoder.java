/*
 * Encoder that writes nothing. encode ignores both arguments and always returns false, and getId
 * returns a constant.
 */
package app.encode;

import cache.Encoder;

import java.io.BufferedOutputStream;

public final class NullEncoder<T> implements Encoder<T> {
    public static final NullEncoder<?> INSTANCE = new NullEncoder<>();

    @Override // cache.Encoder
    public String getId() {
        return "";
    }

    @Override
    public boolean encode(T sourceClazz, BufferedOutputStream os) {
        return false;
    }
}
