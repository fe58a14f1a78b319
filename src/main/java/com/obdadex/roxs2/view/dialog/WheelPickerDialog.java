/*
 * Bottom-anchored, full-width picker that shows a copy of the given strings on one non-cyclic
 * wheel and preselects currentItem when it is in the list. Confirm passes the wheel's current
 * string to the listener if its index lies within the copy. Both confirm and cancel dismiss, and
 * back press and outside touch also close the dialog. The constructor runs after BaseDialog's
 * setup, so its gravity, width and animation replace the base defaults.
 */
package com.obdadex.roxs2.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import app.color.ColorResolver;
import app.collection.CollectionUtils;
import app.listener.ViewClickListener;
import com.jzxiang.pickerview.adapters.ArrayWheelAdapter;
import com.jzxiang.pickerview.adapters.AbstractWheelTextAdapter;
import com.jzxiang.pickerview.config.PickerConfig;

public final class WheelPickerDialog extends BaseDialog {
    public final TextView cancelView;
    public final TextView confirmView;
    public OnItemChosenListener listener;
    public final WheelView wheelView;
    /**
     * Initialised before the constructor body runs, so addAll can fill it; the copy keeps later
     * changes to the caller's list out of the wheel.
     */
    public final ArrayList<String> items=new ArrayList<>();

    public WheelPickerDialog(Context context, List<String> items, String currentItem) {
        super(context, R.style.Theme_RoxsDialog);
        ViewClickListener clickListener=new ViewClickListener() {
            @Override
            public final void onViewClick(View view) {
                int id=view.getId();

                if (id != R.id.tv_cancel) {
                    if (id == R.id.tv_confirm) {
                        if (listener != null) {
                            int selectedIndex = wheelView.getCurrentItem();
                            ArrayList<String> chosenItems = WheelPickerDialog.this.items;
                            // Guards the lookup: with an empty list and current item 0, size() > 0
                            // fails and nothing is reported.
                            if (selectedIndex >= 0 && chosenItems.size() > selectedIndex) {
                                listener.onItemChosen((String) chosenItems.get(selectedIndex));
                            }
                        }
                        // Closes even when no listener is set or the index was out of range.
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }

        };
        setDismissible(true);
        // 80 is Gravity.BOTTOM.
        setGravity(80);
        setFullWidth();
        if (this.window != null) {
            this.window.setWindowAnimations(R.style.WheelPickerAnimation);
        }
        // An input that CollectionUtils reports as empty leaves the wheel with no items.
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wv_color);
        wheelView.setCyclic(false);
        // Nine rows are visible at once.
        wheelView.setVisibleItems(9);
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<>(getContext(), this.items);
        PickerConfig config = new PickerConfig();
        config.lineColor = ColorResolver.resolve(getContext(), R.color.btn_f85305);
        config.themeColor = ColorResolver.resolve(getContext(), R.color.notification_on);
        config.wheelSelectedColor = ColorResolver.resolve(getContext(), R.color.notification_on);
        config.wheelNormalColor = ColorResolver.resolve(getContext(), R.color.text_dialog_title);
        config.textSize = 20;
        adapter.setConfig(config);
        wheelView.setViewAdapter(adapter);

        // indexOf returns the first equal entry; a currentItem that is absent gives -1 and leaves
        // the wheel at its default position.
        int currentIndex = this.items.indexOf(currentItem);
        if (currentIndex >= 0) {
            wheelView.setCurrentItem(currentIndex);
        }
        this.cancelView.setOnClickListener(clickListener);
        this.confirmView.setOnClickListener(clickListener);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_wheel_picker;
    }

    public interface OnItemChosenListener {
        /**
         * Receives the chosen string itself, not its index.
         */
        void onItemChosen(String str);
    }
}
