/*
 * Toggles the selection on a row click and then refreshes the fourth rows. Mode 0 toggles a whole
 * column, and any other mode toggles only the clicked item.
 */
package app.picker;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class OptionClickListener implements BaseQuickAdapter.OnItemClickListener {

    public final SelectionDialog panel;
    public final int mode;

    public OptionClickListener(SelectionDialog panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        switch (this.mode) {
            case 0: {
                // Gathers entry i of each list in fourthRows into the shared scratch list, so the
                // column is toggled as one group.
                List<String> rows = this.panel.tempSelection;
                rows.clear();
                for (List<String> rowsList : this.panel.fourthRows) {
                    rows.add(rowsList.get(i));
                }
                this.panel.toggleItems(rows);
                this.panel.refreshFourthRows();
                break;
            }
            default: {
                String item = (String) adapter.getItem(i);
                this.panel.toggleItem(item);
                this.panel.refreshFourthRows();
                break;
            }
        }
    }
}
