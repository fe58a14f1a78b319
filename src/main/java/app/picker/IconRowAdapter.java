/*
 * viewType 0 shows a name as an image whose resource comes from RoxsUtils.findCodeByName, at full
 * opacity only when the name is selected. viewType 1 shows a list of names as a titled row of
 * GroupAdapter cells. In the dialog the same class drives both the flat strip over every name and
 * the row list of thirdRows.
 */
package app.picker;

import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.util3.RoxsUtils;

// viewType 0: one icon cell; otherwise: a titled row of cells
public final class IconRowAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public final SelectionDialog dialog;
    public final int viewType;

    public IconRowAdapter(SelectionDialog dialog, List data, int viewType) {
        super(viewType == 1 ? R.layout.item_style_1 : R.layout.item_style_2, data);
        this.viewType = viewType;
        this.dialog = dialog;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        switch (viewType) {
            case 0: {
                String name = (String) item;

                // Unlike the other cell types, the opacity here is set on the image itself rather
                // than on a selected_area view.
                holder.setImageResource(R.id.image_model, RoxsUtils.findCodeByName(name))
                        .setAlpha(R.id.image_model, dialog.selected.contains(name) ? 1.0f : 0.5f);

                break;
            }
            default: {
                @SuppressWarnings("unchecked") List<String> groupItems = (List<String>) item;

                // The title is a child-click target. In the dialog, ninthAdapter routes it to a
                // ColorListClickListener.
                holder.addOnClickListener(R.id.title);
                TextView textTitle = holder.getView(R.id.title);

                RecyclerView recyclerView = holder.getView(R.id.recycler_view_item);

                textTitle.setAlpha(dialog.selected.containsAll(groupItems) ? 1.0f : 0.5f);

                BaseQuickAdapter itemAdapter =
                        new GroupAdapter(dialog, groupItems, 0);
                // One span per name keeps the row on one line. An empty row would mean a span
                // count of 0, which GridLayoutManager rejects.
                recyclerView.setLayoutManager(new GridLayoutManager(
                        dialog.getContext(), groupItems.size()));
                recyclerView.setAdapter(itemAdapter);

                // Cell taps use thirdRowListener. A fresh GroupAdapter is made on each bind, so
                // the cells pick up the current selection.
                itemAdapter.setOnItemClickListener(dialog.thirdRowListener);

                break;
            }
        }
    }
}
