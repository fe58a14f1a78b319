/*
 * Binds LedNode rows for a BaseQuickAdapter list: each row tints the color image with the node's
 * color and shows the node's index as text.
 */
package com.obdadex.roxs2.fragment.dev;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.db.LedNode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class LedNodeAdapter extends BaseQuickAdapter {
    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object obj) {
        LedNode ledNode = (LedNode) obj;
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.iv_color);
        int i = ledNode.color;
        // A color of 0 counts as unset and gets -1, which as an ARGB int is opaque white, so unset
        // nodes show white rather than a fully transparent image.
        if (i != 0) {
            imageView.setImageTintList(ColorStateList.valueOf(i));
        } else {
            imageView.setImageTintList(ColorStateList.valueOf(-1));
        }
        baseViewHolder.setText(R.id.tv_led_number, String.valueOf(ledNode.index));
    }

    public LedNodeAdapter(int i, List list) {
        super(i, list);
    }
}
