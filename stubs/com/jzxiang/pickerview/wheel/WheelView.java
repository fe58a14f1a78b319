/*
 * Stand-in for TimePickerDialog's WheelView (library not served): a scrolling wheel over the rows
 * of an AbstractWheelTextAdapter, built on the platform's NumberPicker. The current item is the
 * index of the selected row.
 */
package com.jzxiang.pickerview.wheel;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.jzxiang.pickerview.adapters.AbstractWheelTextAdapter;
import com.jzxiang.pickerview.config.PickerConfig;

public class WheelView extends NumberPicker {
    private int visibleItems = 5;
    private int itemCount;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    /** Kept for the layout; the platform wheel shows three rows. */
    public void setVisibleItems(int count) {
        this.visibleItems = count;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        itemCount = adapter.getItemsCount();
        String[] texts = new String[Math.max(itemCount, 1)];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = i < itemCount ? String.valueOf(adapter.getItemText(i)) : "";
        }
        // Values must be cleared before the range shrinks below the old displayed values.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(0);
        applyConfig(adapter.getConfig());
    }

    private void applyConfig(PickerConfig config) {
        if (config == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        if (config.wheelSelectedColor != 0) {
            setTextColor(config.wheelSelectedColor);
        }
        if (config.textSize > 0) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize, getResources().getDisplayMetrics()));
        }
    }

    /** The selected row, or -1 while the wheel has no rows. */
    public int getCurrentItem() {
        return itemCount == 0 ? -1 : getValue();
    }

    public void setCurrentItem(int index) {
        if (index >= 0 && index < itemCount) {
            setValue(index);
        }
    }
}
