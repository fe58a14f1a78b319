package app.lists;

import java.util.Collection;
import java.util.List;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;

/**
 * List checks under the name some screens call; see {@link CollectionUtils} and {@link RecyclerLayoutHelper}.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }

    public static <T> T getFromEnd(List<T> list, int fromEnd) {
        return RecyclerLayoutHelper.getFromEnd(list, fromEnd);
    }

    public static <T> T fromEnd(List<T> list, int fromEnd) {
        return getFromEnd(list, fromEnd);
    }
}
