package data;

import java.util.ArrayList;
import java.util.List;

import app.selection.SelectableItem;

/**
 * List helpers of the athlete pickers (assign results, choose players): refill a list in place,
 * filter club athletes by team, class and coach ids, and find or show a picked item.
 */
public final class SignalParser {

    private SignalParser() {
    }

    /** Clears target and fills it with source; a null source leaves it empty. */
    public static <T> void replaceContents(List<T> target, List<? extends T> source) {
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }

    /** Keeps in ids only the ids that also stand in others. */
    public static void retainCommon(List<Integer> ids, List<Integer> others) {
        ids.retainAll(others);
    }

    /** The ids in both lists; a null list sets no limit, so the other one is returned. */
    public static List<Integer> intersect(List<Integer> first, List<Integer> second) {
        if (first == null) return second;
        if (second == null) return first;
        List<Integer> common = new ArrayList<>();
        for (Integer id : first) {
            if (second.contains(id)) common.add(id);
        }
        return common;
    }

    /** Refills target with the items of all whose id is in ids, in the order of all. */
    public static <T extends SelectableItem> void fillFiltered(List<T> target, List<? extends T> all, List<Integer> ids) {
        target.clear();
        if (all == null || ids == null) return;
        for (T item : all) {
            if (ids.contains(item.getId())) target.add(item);
        }
    }

    /** The item at position, or null for a position outside the list (the picker's "none"). */
    public static <T> T getItemAt(int position, List<T> list) {
        if (list == null || position < 0 || position >= list.size()) return null;
        return list.get(position);
    }

    /** The first item with this id, or null. */
    public static <T extends SelectableItem> T findById(int id, List<T> list) {
        if (list == null) return null;
        for (T item : list) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /** The name a picker field shows; "" when nothing is picked. */
    public static String displayText(SelectableItem item) {
        return item == null ? "" : item.getName();
    }
}
