/*
 * Turns data into a Resource from two int arguments; getId names the decoder.
 */
package cache;

import resource.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
    Resource decode(int i, int i2, Object data) throws IOException;

    String getId();
}
