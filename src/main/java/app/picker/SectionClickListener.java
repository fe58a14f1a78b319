/*
 * Toggles the selection on a row click and then refreshes the second rows. Mode 0 toggles only the
 * clicked item, and any other mode toggles column i of panel.secondRows.
 */
package app.picker;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class SectionClickListener implements BaseQuickAdapter.OnItemClickListener {

    public final SelectionDialog panel;
    public final int mode;

    public SectionClickListener(SelectionDialog panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        switch (mode) {
            default: {
                // Collects entry i of every list in secondRows into the shared scratch list. Each
                // list needs more than i entries.
                List<String> rows = panel.tempSelection;
                rows.clear();
                for (List<String> rowsList : panel.secondRows) {
                    rows.add(rowsList.get(i));
                }
                panel.toggleItems(rows);
                panel.refreshSecondRows();
                break;
            }
            case 0: {
                String item = (String) adapter.getItem(i);
                panel.toggleItem(item);
                panel.refreshSecondRows();
                break;
            }
        }
    }
}
