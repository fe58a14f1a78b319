/*
 * Handles clicks in the picker. A title tap toggles the list that tenthAdapter holds at that
 * position and refreshes the fourth rows. A row tap toggles a column of firstRows and refreshes
 * the first rows.
 */
package app.picker;

import android.view.View;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class ColorListItemClickListener implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    public final SelectionDialog panel;

    public ColorListItemClickListener(SelectionDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Only the row's title reacts: it toggles the whole list at that position of tenthAdapter.
        // A null item is ignored.
        if (view.getId() == R.id.title) {
            List<String> selectList = (List<String>) this.panel.tenthAdapter.getItem(i);
            if(selectList != null){
                this.panel.toggleItems(selectList);
                this.panel.refreshFourthRows();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Gathers entry i of every list in firstRows into the shared scratch list, so the whole
        // column is toggled in one toggleItems call.
        List<String> rows = panel.tempSelection;
        rows.clear();
        for (List<String> rowsList : panel.firstRows) {
            rows.add(rowsList.get(i));
        }
        panel.toggleItems(rows);
        panel.refreshFirstRows();
    }
}
