/*
 * Handles clicks in two lists of the SelectionDialog. A title tap toggles a whole group and a row
 * tap toggles one code. Each toggle is followed by a panel refresh so the redrawn cells pick up
 * the new selection.
 */
package app.picker;

import android.view.View;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class ColorListClickListener
        implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    public final SelectionDialog panel;

    public ColorListClickListener(SelectionDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        // Only the row's title reacts: it toggles the whole list at that position of ninthAdapter.
        // A null item is ignored.
        if (view.getId() == R.id.title) {
            List<String> selectList = (List<String>) panel.ninthAdapter.getItem(i);
            if(selectList != null){
                panel.toggleItems(selectList);
                panel.refreshThirdRows();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // The code is read from panel.allItems, not from the clicked adapter, so both must hold
        // the same items in the same order.
        String code = (String) panel.allItems.get(i);
        panel.toggleItem(code);
        panel.refreshHeader();
    }

}
