/*
 * Maps one Resource to another given two ints, identified by getId.
 */
package cache;

import resource.Resource;

public interface Transformation<T> {
    Resource<T> transform(Resource<T> resource, int i, int i2);

    String getId();
}
