package app.arrays;

/**
 * Position of a value in an array.
 */
public final class ArraySearch {

    private ArraySearch() {
    }

    /** Index of the first element equal to {@code value}, or -1. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
