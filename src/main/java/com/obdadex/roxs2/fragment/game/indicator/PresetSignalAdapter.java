/*
 * Shows each signal string as a color dot with an optional text label. SignalParser splits the
 * string into a color code and display text, and RoxsUtils turns the code into hex digits that get
 * a "#" prefix for Color.parseColor.
 */
package com.obdadex.roxs2.fragment.game.indicator;

import app.signal.SignalParser;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.util3.RoxsUtils;

public final class PresetSignalAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    @Override
    public final void convert(BaseViewHolder holder, String s) {
        ImageView img_color = holder.getView(R.id.img_color);
        TextView tv_label = holder.getView(R.id.tv_label);

        String signalValue = SignalParser.getColorCode(s);
        String stringColor = RoxsUtils.toColorHex(signalValue);
        String label = SignalParser.getDisplayText(s);

        // Color.parseColor throws IllegalArgumentException unless the result is a valid six- or
        // eight-digit hex color.
        img_color.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + stringColor)));

        // Visibility is set in both branches because holders are reused between rows with and
        // without a label.
        if (TextUtils.isEmpty(label)) {
            tv_label.setVisibility(View.GONE);
        } else {
            tv_label.setVisibility(View.VISIBLE);
            tv_label.setText(label);
        }
    }

    public PresetSignalAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }
}
