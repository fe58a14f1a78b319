/*
 * Binds one cell of a color grid, and mode decides how the cell looks. In mode 0 an item is a
 * signal code, drawn as its display text in its mapped color. In every other mode an item is a
 * color code, drawn as a tinted swatch that is lit only when its whole column of panel.thirdRows
 * is selected. panel.selected decides whether a cell gets full (1.0) or dimmed (0.5) alpha.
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

public final class ColorAdapter extends BaseQuickAdapter {

    public final SelectionDialog panel;
    public final int mode;

    public ColorAdapter(SelectionDialog panel, List list, int mode) {
        super(mode == 1 ? R.layout.item_color_item2 : R.layout.item_color_item1, list);
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        switch (mode) {
            default: {
                int parseColor = Color.parseColor("#" + RoxsUtils.mapModelCode((String) item));
                holder.setTextColor(R.id.tv_setting_color_view, parseColor);
                ImageView imageView = holder.getView(R.id.img_item);
                imageView.setImageTintList(ColorStateList.valueOf(parseColor));
                // The position picks a column, and each list in thirdRows adds its entry at that
                // index to the shared scratch list. For example, position 2 over three rows
                // collects rows[0][2], rows[1][2] and rows[2][2].
                int position = holder.getAdapterPosition();
                List<String> rowList = panel.tempSelection;
                rowList.clear();
                for (List<String> rows : panel.thirdRows) {
                    String s = rows.get(position);
                    rowList.add(s);
                }
                // If thirdRows is empty, the column is empty and containsAll returns true, so the
                // swatch is lit.
                boolean contains = panel.selected.containsAll(rowList);
                holder.setAlpha(R.id.wall_item_cover, contains ? 1.0f : 0.5f);
                break;
            }
            case 0: {
                String code = (String) item;
                TextView textView = holder.getView(R.id.tv_set_motion_all);
                String modelCode = RoxsUtils.mapModelCode(SignalParser.getColorCode(code));
                String symbol = SignalParser.getDisplayText(code);
                textView.setTextColor(Color.parseColor("#" + modelCode));
                textView.setText(symbol);

                boolean contains = panel.selected.contains(code);
                holder.setAlpha(R.id.wall_item_cover, contains ? 1.0f : 0.5f);
                break;
            }
        }
    }
}
