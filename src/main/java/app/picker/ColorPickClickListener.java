/*
 * Toggles the selection on a row click, and mode chooses the scope. Mode 0 toggles the clicked
 * item and refreshes the first rows. Mode 1 toggles the clicked item and refreshes the third rows.
 */
package app.picker;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class ColorPickClickListener implements BaseQuickAdapter.OnItemClickListener {

    public final SelectionDialog panel;
    public final int mode;

    public ColorPickClickListener(SelectionDialog panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        switch (mode) {
            default: {
                // Any other mode toggles column i, which is the i-th entry of each list in
                // thirdRows collected into the shared scratch list. Every list must have more than
                // i entries.
                List<String> rows = panel.tempSelection;
                rows.clear();
                for (List<String> rowsList : panel.thirdRows) {
                    rows.add(rowsList.get(i));
                }
                panel.toggleItems(rows);
                panel.refreshThirdRows();
                break;
            }
            case 1: {
                String item = (String) adapter.getItem(i);
                panel.toggleItem(item);
                panel.refreshThirdRows();
                break;
            }
            case 0: {
                String item = (String) adapter.getItem(i);
                panel.toggleItem(item);
                panel.refreshFirstRows();
                break;
            }
        }
    }
}
