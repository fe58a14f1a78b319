/*
 * Each emptiness check treats null the same as empty, so callers need no null test of their own.
 * The many short names all forward to one isEmpty overload or to anyMatch, so a change to a rule
 * belongs in those few bodies.
 */
package app.collection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Null-safe emptiness checks and list searches shared by the whole app.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        // length() is used, so text of only spaces counts as not empty; isBlank is the check for
        // that.
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyList(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isListEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return isEmpty(map);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return isEmpty(map);
    }

    public static boolean isEmptyString(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        // trim() drops every character up to the space, so text of only spaces, tabs and line
        // breaks is blank.
        return text == null || text.toString().trim().isEmpty();
    }

    /** True when at least one element of the collection passes the predicate; false for null or empty. */
    public static <T> boolean anyMatch(Collection<T> collection, Predicate<? super T> predicate) {
        // A null or empty collection returns before the predicate is ever called.
        if (isEmpty(collection)) {
            return false;
        }
        // Stops at the first match, so the predicate runs only on the elements up to and including
        // it.
        for (T item : collection) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean any(Collection<T> collection, Predicate<? super T> predicate) {
        return anyMatch(collection, predicate);
    }

    public static <T> boolean match(Collection<T> collection, Predicate<? super T> predicate) {
        return anyMatch(collection, predicate);
    }

    public static <T> boolean matches(Collection<T> collection, Predicate<? super T> predicate) {
        return anyMatch(collection, predicate);
    }

    public static <T> T firstOrNull(List<T> list) {
        // A list whose first element is null also gives null, so the result does not tell that
        // apart from an empty list.
        return isEmpty(list) ? null : list.get(0);
    }
}
