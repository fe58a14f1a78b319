package app.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.BaseDialog;
import com.jzxiang.pickerview.adapters.ArrayWheelAdapter;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import app.selection.SelectableItem;

/**
 * Bottom sheet with one wheel over the names of a list of athletes, teams, classes or coaches.
 * With an empty item it comes first on the wheel and is reported as index -1, so the listener's
 * index always points into the caller's list (or outside it for "none").
 */
public final class ItemPickerDialog<T extends SelectableItem> extends BaseDialog {
    public final TextView cancelView;
    public final TextView confirmView;
    public final WheelView wheelView;
    public IndexSelectListener listener;
    private final int offset;

    public ItemPickerDialog(Context context, List<T> list, T selectItem, T emptyItem) {
        super(context, 2132018365);
        setDismissible(true);
        // 80 is Gravity.BOTTOM.
        setGravity(80);
        setFullWidth();
        List<String> names = new ArrayList<>();
        offset = emptyItem != null ? 1 : 0;
        if (emptyItem != null) {
            names.add(emptyItem.getName());
        }
        if (list != null) {
            for (T item : list) {
                names.add(item.getName());
            }
        }
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wv_color);
        wheelView.setCyclic(false);
        wheelView.setVisibleItems(9);
        wheelView.setViewAdapter(new ArrayWheelAdapter<>(getContext(), names));
        int selected = list == null || selectItem == null ? -1 : list.indexOf(selectItem);
        if (selected >= 0) {
            wheelView.setCurrentItem(selected + offset);
        }
        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            if (listener != null && !names.isEmpty()) {
                listener.onIndexSelected(wheelView.getCurrentItem() - offset);
            }
            dismiss();
        });
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_wheel_picker;
    }

    public interface IndexSelectListener {
        void onIndexSelected(int position);
    }
}
