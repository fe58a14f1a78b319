/*
 * Identity Transformation. transform returns the given resource itself and ignores the requested
 * width and height, and getId returns a constant.
 */
package app.encode;

import cache.Transformation;

import app.resource.Resource;

public final class NullTransformer<T> implements Transformation<T> {
    public static final NullTransformer INSTANCE = new NullTransformer<>();

    @Override // cache.Transformation
    public String getId() {
        return "";
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
