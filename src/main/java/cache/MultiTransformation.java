/*
 * Chains transformations: transform passes the resource through each one in list order, recycling
 * the intermediate results, and getId joins the sub-ids in order.
 */
package cache;

import resource.Resource;

import java.util.Arrays;
import java.util.List;

public final class MultiTransformation<T> implements Transformation<T> {
    public final List transformations;

    public String id;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations)
    {
        // Empty chains are rejected, so transform runs at least one step.
        if(transformations.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformations);
    }


    @Override
    public Resource<T> transform(Resource<T> resource, int i, int i2) {
        Resource<T> nextResource = resource;

        for (Object transformation : this.transformations) {
            Resource<T> prevResource = nextResource;
            nextResource = ((Transformation<T>) transformation).transform(nextResource, i, i2);
            // Example with steps A then B on input r: after A, prev is r, the input, so it is
            // kept; after B, prev is A's output, which is neither r nor B's output, so it is
            // recycled.
            if (!(prevResource == null || prevResource.equals(resource) || prevResource.equals(nextResource))) {
                prevResource.recycle();
            }
        }

        return nextResource;
    }


    @Override
    public String getId() {
        if (this.id == null) {
            StringBuilder sb = new StringBuilder();
            for (Object transformation : this.transformations) {
                sb.append(((Transformation) transformation).getId());
            }
            this.id = sb.toString();
        }
        return this.id;
    }
}
