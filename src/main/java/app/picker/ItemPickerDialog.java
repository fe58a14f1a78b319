package app.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jzxiang.pickerview.adapters.ArrayWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.wheel.WheelView;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import app.color.ColorResolver;
import app.listener.ViewClickListener;
import app.selection.SelectableItem;

/**
 * Bottom sheet with one wheel of item names (athletes, teams, classes, coaches). Confirming reports
 * the chosen index in the list; the optional "none" item is shown last and reports list.size(),
 * an index outside the list.
 */
public final class ItemPickerDialog<T extends SelectableItem> extends BaseDialog {
    public IndexSelectListener listener;
    public final WheelView wheelView;
    public final List<T> items = new ArrayList<>();

    public interface IndexSelectListener {
        void onIndexSelected(int index);
    }

    public ItemPickerDialog(Context context, List<T> list, T selected, T none) {
        super(context, 2132018365);
        setDismissible(true);
        // 80 is Gravity.BOTTOM; with full width this makes it a bottom sheet.
        setGravity(80);
        setFullWidth();
        if (list != null) {
            items.addAll(list);
        }
        List<String> names = new ArrayList<>();
        int current = -1;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            names.add(item.getName());
            if (selected != null && item.getId() == selected.getId()) {
                current = i;
            }
        }
        if (none != null) {
            names.add(none.getName());
            // No selection starts the wheel on "none".
            if (selected == null) {
                current = items.size();
            }
        }
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wv_color);
        wheelView.setCyclic(false);
        wheelView.setVisibleItems(9);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(getContext(), names);
        PickerConfig config = new PickerConfig();
        config.lineColor = ColorResolver.resolve(getContext(), R.color.btn_f85305);
        config.themeColor = ColorResolver.resolve(getContext(), R.color.notification_on);
        config.wheelSelectedColor = ColorResolver.resolve(getContext(), R.color.notification_on);
        config.wheelNormalColor = ColorResolver.resolve(getContext(), R.color.text_dialog_title);
        config.textSize = 20;
        adapter.setConfig(config);
        wheelView.setViewAdapter(adapter);
        if (current >= 0) {
            wheelView.setCurrentItem(current);
        }
        ViewClickListener clickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // An empty wheel reports nothing but still closes.
                if (view.getId() == R.id.tv_confirm && listener != null && !names.isEmpty()) {
                    listener.onIndexSelected(wheelView.getCurrentItem());
                }
                dismiss();
            }
        };
        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_wheel_picker;
    }
}
