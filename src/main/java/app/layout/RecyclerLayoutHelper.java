/*
 * Holds static helpers in three groups: one installs a new LinearLayoutManager built from the
 * RecyclerView's own context, one reads a list element counted from the end, and one finishes text
 * in a StringBuilder. Each alias passes its arguments unchanged to one primary method, so a change
 * to that method reaches every alias.
 */
package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Linear list set-up with a given orientation, list access from the end, and the closing pieces of
 * the models' toString texts.
 */
public final class RecyclerLayoutHelper {

    private RecyclerLayoutHelper() {
    }

    public static void setLinearLayoutManager(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        // Replaces any layout manager already set. An orientation other than HORIZONTAL or
        // VERTICAL makes LinearLayoutManager throw IllegalArgumentException.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), orientation, reverseLayout));
    }

    public static void setupLayout(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        setLinearLayoutManager(orientation, reverseLayout, recyclerView);
    }

    public static void setLinearLayout(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        setLinearLayoutManager(orientation, reverseLayout, recyclerView);
    }

    public static void setupLinearLayout(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        setLinearLayoutManager(orientation, reverseLayout, recyclerView);
    }

    public static void applyLinearLayout(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        setLinearLayoutManager(orientation, reverseLayout, recyclerView);
    }

    public static void applyLayout(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        setLinearLayoutManager(orientation, reverseLayout, recyclerView);
    }

    public static void setLinear(int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        setLinearLayoutManager(orientation, reverseLayout, recyclerView);
    }

    /** The element {@code fromEnd} places from the end: 1 is the last one. */
    public static <T> T getFromEnd(List<T> list, int fromEnd) {
        // For the list [a, b, c], fromEnd 1 reads index 2 (c) and fromEnd 3 reads index 0 (a). A
        // fromEnd of 0, a fromEnd above the size, or an empty list throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - fromEnd);
    }

    public static <T> T getItem(List<T> list, int fromEnd) {
        return getFromEnd(list, fromEnd);
    }

    public static <T> T elementFromEnd(List<T> list, int fromEnd) {
        return getFromEnd(list, fromEnd);
    }

    public static <T> T getElementFromEnd(List<T> list, int fromEnd) {
        return getFromEnd(list, fromEnd);
    }

    public static <T> T fromEnd(List<T> list, int fromEnd) {
        return getFromEnd(list, fromEnd);
    }

    /** Appends {@code value} and {@code closing} and returns the text. */
    public static String appendAndBuild(StringBuilder sb, Object value, char closing) {
        // Appends to the caller's builder, so the text also holds everything appended earlier. For
        // example, "Item{id=" with value 5 and '}' gives "Item{id=5}".
        return sb.append(value).append(closing).toString();
    }

    public static String appendItems(StringBuilder sb, Object value, char closing) {
        return appendAndBuild(sb, value, closing);
    }

    public static String appendClosing(StringBuilder sb, Object value, char closing) {
        return appendAndBuild(sb, value, closing);
    }

    /** {@code prefix + code + suffix} in a builder the caller goes on appending to. */
    public static StringBuilder buildSubControlLog(int code, String prefix, String suffix) {
        // For code 3, prefix "sub=" and suffix ", ", the builder holds "sub=3, ". A null prefix
        // throws NullPointerException.
        return new StringBuilder(prefix).append(code).append(suffix);
    }

    public static StringBuilder formatSubControl(int code, String prefix, String suffix) {
        return buildSubControlLog(code, prefix, suffix);
    }
}
