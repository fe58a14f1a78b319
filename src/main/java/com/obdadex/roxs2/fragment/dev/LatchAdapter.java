/*
 * Renders each latch option as a row with its label and a radio button whose checked state mirrors
 * option.checked. The fragment's click handler sets the selection by changing options and
 * refreshing.
 */
package com.obdadex.roxs2.fragment.dev;

import android.widget.RadioButton;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class LatchAdapter extends BaseQuickAdapter {

    public LatchAdapter(int layoutResId, List<HighGDebugFragment.LatchOption> data) {
        super(layoutResId, data);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object object) {
        HighGDebugFragment.LatchOption option = (HighGDebugFragment.LatchOption) object;
        baseViewHolder.setText(R.id.tv_accel_latch, option.name);
        // Set on every bind, because a recycled row would otherwise keep the previous item's
        // state.
        RadioButton radioButton = baseViewHolder.getView(R.id.rb_accel_latch);
        radioButton.setChecked(option.checked);
    }
}
