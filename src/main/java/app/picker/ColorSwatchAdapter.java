/*
 * Binds one cell of a color grid the same way ColorAdapter does, but reads panel.fourthRows
 * instead. Mode 0 draws a signal code as its display text in its mapped color. That cell is lit
 * (alpha 1.0, otherwise 0.5) when the code is in panel.selected. Every other mode draws a tinted
 * swatch that is lit only when its whole column is selected.
 */
package app.picker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.signal.SignalParser;
import app.util3.RoxsUtils;

import java.util.List;

public final class ColorSwatchAdapter extends BaseQuickAdapter {

    public final SelectionDialog panel;
    public final int mode;

    public ColorSwatchAdapter(SelectionDialog panel, List list, int mode) {
        super(mode == 1 ? R.layout.item_color_item2 : R.layout.item_color_item1, list);
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        switch (this.mode) {
            case 0: {
                String code = (String) item;
                TextView textView = holder.getView(R.id.tv_set_motion_all);
                String hex = SignalParser.getColorCode(code);
                String modelCode = RoxsUtils.mapModelCode(hex);
                String symbol = SignalParser.getDisplayText(code);
                // Color.parseColor throws IllegalArgumentException when '#' plus the mapped code
                // is not a valid color.
                textView.setTextColor(Color.parseColor("#" + modelCode));
                textView.setText(symbol);
                boolean contains = this.panel.selected.contains(code);
                holder.setAlpha(R.id.wall_item_cover, contains ? 1.0f : 0.5f);
                break;
            }
            default: {
                int parseColor = Color.parseColor("#" + RoxsUtils.mapModelCode((String) item));
                holder.setTextColor(R.id.tv_setting_color_view, parseColor);
                ImageView imageView = holder.getView(R.id.img_item);
                imageView.setImageTintList(ColorStateList.valueOf(parseColor));
                // Position k collects entry k of every list in fourthRows into the shared scratch
                // list, which the click listeners also clear and refill. For example, two rows at
                // k = 1 give rows[0][1] and rows[1][1].
                int colorIndex = holder.getAdapterPosition();
                List<String> group2Selected = this.panel.tempSelection;
                group2Selected.clear();
                for (List<String> row2Group : this.panel.fourthRows) {
                    String color = row2Group.get(colorIndex);
                    group2Selected.add(color);
                }
                boolean selected = this.panel.selected.containsAll(group2Selected);
                holder.setAlpha(R.id.wall_item_cover, selected ? 1.0f : 0.5f);
                break;
            }
        }
    }
}
