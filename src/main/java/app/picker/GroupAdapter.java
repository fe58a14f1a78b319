/*
 * Binds the picker's rows in one of two forms. In mode 0 an item is a single signal code, drawn as
 * its display text in its mapped color. In any other mode an item is a whole row of codes. That
 * row is shown as a title plus a nested one-line grid of mode-0 ColorAdapter cells, whose clicks
 * go to panel.firstRowListener.
 */
package app.picker;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.signal.SignalParser;
import app.util3.RoxsUtils;

import java.util.List;

public final class GroupAdapter extends BaseQuickAdapter {

    public final SelectionDialog panel;
    public final int mode;

    public GroupAdapter(SelectionDialog panel, List list, int mode) {
        super(mode == 1 ? R.layout.item_color_item0 : R.layout.item_color_item1, list);
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        switch (this.mode) {
            default: {
                List<String> rowList = (List<String>) item;
                // Registering the title as a child view lets a child-click listener set on this
                // adapter receive taps on it.
                holder.addOnClickListener(R.id.tv_setting_color_view);
                TextView textView = holder.getView(R.id.tv_setting_color_view);
                RecyclerView recyclerView = holder.getView(R.id.rv_setting_color_view);
                // The title is bright only when every code in the row is in panel.selected.
                boolean contains = this.panel.selected.containsAll(rowList);
                textView.setAlpha(contains ? 1.0f : 0.5f);
                // A new nested adapter is built on each bind. The span count equals the row length
                // so the row fits on one line; for example, 5 codes give 5 columns. An empty row
                // would give a span count of 0, which GridLayoutManager rejects.
                ColorAdapter recyclerAdapter = new ColorAdapter(this.panel, rowList, 0);
                Context context = this.panel.getContext();
                int rowSize = rowList.size();
                recyclerView.setLayoutManager(new GridLayoutManager(context, rowSize));
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.setOnItemClickListener(this.panel.firstRowListener);
                break;
            }
            case 0: {
                String code = (String) item;
                TextView textView = holder.getView(R.id.tv_set_motion_all);
                String modelCode = RoxsUtils.mapModelCode(SignalParser.getColorCode(code));
                String symbol = SignalParser.getDisplayText(code);
                textView.setTextColor(Color.parseColor("#" + modelCode));
                textView.setText(symbol);
                boolean contains = this.panel.selected.contains(code);
                holder.setAlpha(R.id.wall_item_cover, contains ? 1.0f : 0.5f);
                break;
            }
        }
    }
}
