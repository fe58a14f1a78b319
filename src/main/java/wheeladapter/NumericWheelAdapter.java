/*
 * Maps a wheel index to min + index over max - min + 1 items: 5..10 gives six items, and index 2
 * shows 7.
 */
package wheeladapter;

import com.obdadex.roxs2.view.wheel.adapter.WheelAdapter;

/**
 * Wheel items min..max inclusive; index 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
    public final int min;
    public final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public Object getItem(int index) {
        // An index outside the range yields 0 instead of throwing.
        return (index >= 0 && index < getItemsCount()) ? min + index : 0;
    }
}
