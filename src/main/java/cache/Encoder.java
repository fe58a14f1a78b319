/*
 * Writes data to a buffered stream, reporting success, under an id.
 */
package cache;

import java.io.BufferedOutputStream;

public interface Encoder<T> {
    boolean encode(Object data, final BufferedOutputStream os);

    String getId();
}
