/*
 * Serves two roles chosen by viewType, which also picks the layout at construction. With 0 it
 * binds a colour-coded column header over the dialog's firstRows; with 1 it binds one row of a
 * grouping, with a tappable title and a nested grid of cells. A header cell is dimmed unless every
 * name in its column across firstRows is selected, and a row title is dimmed unless every name in
 * the row is. Both read the dialog's selected set at bind time, so the dialog must notify this
 * adapter after changing that set.
 */
package app.picker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.util3.RoxsUtils;

// viewType 0: one coloured column header over the first rows; otherwise: a titled row of cells
public final class ColorTextAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public final SelectionDialog dialog;
    public final int viewType;

    public ColorTextAdapter(SelectionDialog dialog, List data, int viewType) {
        super(viewType == 1 ? R.layout.item_style_1 : R.layout.item_style_4, data);
        this.viewType = viewType;
        this.dialog = dialog;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        switch (viewType) {
            case 0: {
                String code = (String) item;

                code = RoxsUtils.mapModelCode(code);

                // Color.parseColor needs hex digits after the '#' and throws
                // IllegalArgumentException otherwise.
                final int color = Color.parseColor("#" + code);

                holder.setTextColor(R.id.title, color);
                ImageView imgIndicator = holder.getView(R.id.indicatorImage);
                imgIndicator.setImageTintList(ColorStateList.valueOf(color));

                int position = holder.getAdapterPosition();

                // tempSelection is the dialog's shared scratch list, so it is cleared first to
                // keep names from the previous bind out of the check. It then collects this
                // column's name from each row: rows [[a,b],[c,d]] at position 0 give [a,c].
                dialog.tempSelection.clear();

                for (List<String> items : dialog.firstRows) {
                    dialog.tempSelection.add(items.get(position));
                }

                holder.setAlpha(R.id.selected_area,
                        dialog.selected.containsAll(dialog.tempSelection) ? 1.0f : 0.5f);

                break;
            }
            default: {
                @SuppressWarnings("unchecked") List<String> groupItems = (List<String>) item;

                // Taps on the title arrive as child clicks. In the dialog they go to
                // tenthAdapter's ColorListItemClickListener, not to an item-click listener.
                holder.addOnClickListener(R.id.title);
                TextView textTitle = holder.getView(R.id.title);

                RecyclerView recyclerView = holder.getView(R.id.recycler_view_item);

                textTitle.setAlpha(dialog.selected.containsAll(groupItems) ? 1.0f : 0.5f);

                // A new cell adapter is built on every bind, so after notifyDataSetChanged the
                // cells reflect the current selection.
                BaseQuickAdapter itemAdapter =
                        new GroupRowAdapter(dialog, groupItems, 0);
                // One span per name keeps the whole row on one line. An empty row would give a
                // span count of 0, which GridLayoutManager rejects.
                recyclerView.setLayoutManager(new GridLayoutManager(
                        dialog.getContext(), groupItems.size()));
                recyclerView.setAdapter(itemAdapter);

                // Cell taps go to the dialog's fourthRowListener. It is read here at bind time, so
                // it must already exist when rows bind.
                itemAdapter.setOnItemClickListener(dialog.fourthRowListener);

                break;
            }
        }

    }
}
