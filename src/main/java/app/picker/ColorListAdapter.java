/*
 * Binds one header cell per colour code in its list: the code goes through RoxsUtils.mapModelCode
 * and must then be hex digits that Color.parseColor accepts after a '#'. That colour is used for
 * the title and to tint the indicator. The cell is dimmed unless the whole column it heads in the
 * dialog's secondRows is selected.
 */
package app.picker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.util3.RoxsUtils;

// Coloured column headers over the second rows
public final class ColorListAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public final SelectionDialog dialog;

    public ColorListAdapter(SelectionDialog dialog, List data) {
        super(R.layout.item_style_4, data);
        this.dialog = dialog;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {

        String code = (String) item;

        code = RoxsUtils.mapModelCode(code);

        final int color = Color.parseColor("#" + code);

        holder.setTextColor(R.id.title, color);
        ImageView imgIndicator = holder.getView(R.id.indicatorImage);
        imgIndicator.setImageTintList(ColorStateList.valueOf(color));

        int position = holder.getAdapterPosition();

        dialog.tempSelection.clear();

        // For example, with secondRows [[a,b],[c,d]] and position 1, tempSelection becomes [b,d].
        // Each row needs more than position entries, or get throws.
        for (List<String> items : dialog.secondRows) {
            dialog.tempSelection.add(items.get(position));
        }

        holder.setAlpha(R.id.selected_area,
                dialog.selected.containsAll(dialog.tempSelection) ? 1.0f : 0.5f);
    }
}
