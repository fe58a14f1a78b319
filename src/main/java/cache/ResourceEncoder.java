/*
 * An Encoder specialised to write Resource values.
 */
package cache;

import resource.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {}
