package com.obdadex.roxs2.fragment.game.sequenceplus;

import app.signal.SignalParser;

import app.icon.ImageResolver;

import app.util3.RoxsUtils;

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

public final class SignalTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SignalTagAdapter(int layoutRes, List<String> data) {
        super(layoutRes, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        // Each item is one signal string. Its colour code decides the tint, and its symbol is an
        // optional label.
        final String mac = SignalParser.getColorCode(item);
        final String color = RoxsUtils.mapModelCode(mac);
        final String tag = SignalParser.getDisplayText(item);
        final ImageView ivColor = helper.getView(R.id.iv_signal_color);
        final ImageView ivRoxSignal = helper.getView(R.id.iv_roxsignal);
        final TextView tvSignalTag = helper.getView(R.id.tv_signal_tag);
        // Color.parseColor accepts only hex strings of 6 or 8 digits after "#". Any other mapped
        // value throws IllegalArgumentException.
        ivColor.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + color)));
        // With an empty label, both the text and the icon are hidden. An icon label shows the
        // icon, and any other label shows the text.
        if (TextUtils.isEmpty(tag)) {
            tvSignalTag.setVisibility(View.GONE);
            ivRoxSignal.setVisibility(View.GONE);
        } else if (ImageResolver.hasIcon(tag)) {
            tvSignalTag.setVisibility(View.GONE);
            ivRoxSignal.setVisibility(View.VISIBLE);
            ivRoxSignal.setImageResource(ImageResolver.getIconRes(tag));
        } else {
            tvSignalTag.setVisibility(View.VISIBLE);
            ivRoxSignal.setVisibility(View.GONE);
            tvSignalTag.setText(tag);
        }
    }
}
