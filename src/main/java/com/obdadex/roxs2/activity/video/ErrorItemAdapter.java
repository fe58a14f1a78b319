/*
 * Binds each list item, cast to a String, as the text of a single row view and paints it red; an
 * item that is not a String fails the cast.
 */
package com.obdadex.roxs2.activity.video;

import android.graphics.Color;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class ErrorItemAdapter extends BaseQuickAdapter {
    public ErrorItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        final String key = (String) item;
        holder.setText(R.id.tv_error_item, key)
                .setTextColor(R.id.tv_error_item, Color.parseColor("#F44336"));
    }
}
