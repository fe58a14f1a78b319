package wheeladapter;

import android.content.Context;

import com.obdadex.roxs2.R;

/**
 * Wheel items 0..max where 0 stands for no limit and is shown as the "infinite" text.
 */
public class ContextNumericWheelAdapter extends NumericWheelAdapter {
    public final String infinite;

    public ContextNumericWheelAdapter(Context context, int max) {
        super(0, max);
        infinite = context.getString(R.string.txt_infinite);
    }

    @Override
    public Object getItem(int index) {
        return index == 0 ? infinite : super.getItem(index);
    }
}
