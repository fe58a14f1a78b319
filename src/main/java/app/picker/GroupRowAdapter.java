/*
 * viewType 0 binds a single name as a cell. SignalParser derives a colour code and a display label
 * from the name, and the label is shown as an ImageResolver icon when one exists, otherwise as
 * tinted text. viewType 1 uses the row layout and binds a list of names as a titled row whose
 * cells are a nested ColorSwatchAdapter. A cell is dimmed unless its name is in the dialog's
 * selected set, and a row title is dimmed unless all of the row's names are.
 */
package app.picker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.icon.ImageResolver;
import app.signal.SignalParser;
import app.util3.RoxsUtils;

// viewType 0: one coloured label or icon cell; otherwise: a titled row of such cells
public final class GroupRowAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public final SelectionDialog dialog;
    public final int viewType;

    public GroupRowAdapter(SelectionDialog dialog, List data, int viewType) {
        super(viewType == 1 ? R.layout.item_style_1 : R.layout.item_style_3, data);
        this.viewType = viewType;
        this.dialog = dialog;
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        switch (viewType) {
            case 0: {
                String name = (String) item;

                TextView textName = holder.getView(R.id.text_name);
                ImageView imageIcon = holder.getView(R.id.image_icon);

                final String code = RoxsUtils.mapModelCode(SignalParser.getColorCode(name));
                String label = SignalParser.getDisplayText(name);

                // Both visibilities are set in each branch because a recycled holder keeps
                // whatever the previous item left. This way exactly one of text and icon shows.
                if (ImageResolver.hasIcon(label)) {
                    textName.setVisibility(View.GONE);
                    imageIcon.setVisibility(View.VISIBLE);

                    imageIcon.setImageResource(ImageResolver.getIconRes(label));
                    // The icon and the text branch use the same colour, which comes from the
                    // mapped code parsed as '#' plus hex digits. Anything else makes parseColor
                    // throw.
                    imageIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + code)));
                } else {
                    textName.setVisibility(View.VISIBLE);
                    imageIcon.setVisibility(View.GONE);

                    textName.setText(label);
                    textName.setTextColor(Color.parseColor("#" + code));
                }

                // Selection is tested with the full name, not the display label, so two names that
                // share a label dim independently.
                holder.setAlpha(R.id.selected_area, dialog.selected.contains(name) ? 1.0f : 0.5f);

                break;
            }
            default: {
                @SuppressWarnings("unchecked") List<String> groupItems = (List<String>) item;

                // Title taps arrive as child clicks. In the dialog, these are handled by the
                // MultiEventRouter set on seventhAdapter.
                holder.addOnClickListener(R.id.title);
                TextView textTitle = holder.getView(R.id.title);

                RecyclerView recyclerView = holder.getView(R.id.recycler_view_item);

                textTitle.setAlpha(dialog.selected.containsAll(groupItems) ? 1.0f : 0.5f);

                // The nested adapter is rebuilt on each bind, so its cells read the selection as
                // it stands when the row is redrawn.
                BaseQuickAdapter itemAdapter =
                        new ColorSwatchAdapter(dialog, groupItems, 0);
                // The span count equals the row size so that all cells share one line. A row with
                // no names would give 0, which GridLayoutManager rejects.
                recyclerView.setLayoutManager(new GridLayoutManager(
                        dialog.getContext(), groupItems.size()));
                recyclerView.setAdapter(itemAdapter);

                // Cell taps go to secondRowListener, which the dialog creates before any adapter
                // exists.
                itemAdapter.setOnItemClickListener(dialog.secondRowListener);

                break;
            }
        }

    }
}
