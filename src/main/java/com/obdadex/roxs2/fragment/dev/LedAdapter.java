/*
 * Binds each LedNode to one grid cell: the node's color tints the cell's LED image, and the node's
 * index is the cell's label.
 */
package com.obdadex.roxs2.fragment.dev;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.db.LedNode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class LedAdapter extends BaseQuickAdapter {

    public LedAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        LedNode node = (LedNode) item;
        ImageView imgLed = holder.getView(R.id.img_led);
        // A color of 0 gets a white tint instead of a transparent one.
        if (node.color != 0) {
            imgLed.setImageTintList(ColorStateList.valueOf(node.color));
        } else {
            imgLed.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }
        holder.setText(R.id.tv_led_item, String.valueOf(node.index));
    }
}
