package app.picker;

import android.app.AlertDialog;
import android.content.Context;

import app.selection.SelectableItem;

import java.util.List;

/**
 * Single-choice picker over the names of a team, class, coach or athlete list. The optional "none"
 * item is shown first; picking it reports index -1, which the callers' lookups turn into null.
 */
public class ItemPickerDialog<T extends SelectableItem> {

    /** Receives the index of the picked item in the list handed to the constructor. */
    public interface IndexSelectListener {
        void onIndexSelected(int index);
    }

    public final Context context;
    public final List<T> list;
    public final T selected;
    public final T none;
    public IndexSelectListener listener;

    public ItemPickerDialog(Context context, List<T> list, T selected, T none) {
        this.context = context;
        this.list = list;
        this.selected = selected;
        this.none = none;
    }

    public void show() {
        int offset = none != null ? 1 : 0;
        String[] names = new String[list.size() + offset];
        if (none != null) names[0] = none.getName();
        int checked = none != null && (selected == null || selected.getId() == none.getId()) ? 0 : -1;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            names[i + offset] = item.getName();
            if (selected != null && item.getId() == selected.getId()) checked = i + offset;
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) listener.onIndexSelected(which - offset);
                })
                .show();
    }
}
