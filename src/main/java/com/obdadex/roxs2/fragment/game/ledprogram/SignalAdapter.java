/*
 * Draws one selected-model signal per grid cell from a signal string. SignalParser yields a color
 * code and a display text. The mapped code tints the image, and the text is shown as an icon when
 * ImageResolver has one, as plain text otherwise, or not at all when it is empty.
 */
package com.obdadex.roxs2.fragment.game.ledprogram;

import app.signal.SignalParser;

import app.icon.ImageResolver;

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

public final class SignalAdapter extends BaseQuickAdapter {
    @Override
    public final void convert(BaseViewHolder holder, Object o) {
        String modelAudio = (String) o;
        ImageView signalImage = holder.getView(R.id.modelSignalImage);
        ImageView signalIcon = holder.getView(R.id.modelSignalIcon);
        TextView signalText = holder.getView(R.id.modelSignalText);
        // The mapped code is expected without a leading '#'; the code adds it below, so "FF0000"
        // would be parsed as "#FF0000".
        String modelColor = RoxsUtils.mapModelCode(SignalParser.getColorCode(modelAudio));
        String modelSignalDesc = SignalParser.getDisplayText(modelAudio);

        // Color.parseColor throws IllegalArgumentException if the mapped code is not a valid color
        // string.
        signalImage.setImageTintList(ColorStateList.valueOf(Color.parseColor("#"+modelColor)));
        // Both views get an explicit visibility in every branch, because a reused holder would
        // otherwise keep the icon or text of an earlier signal.
        if (!TextUtils.isEmpty(modelSignalDesc)) {
            if (ImageResolver.hasIcon(modelSignalDesc)) {
                signalText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.VISIBLE);
                signalIcon.setImageResource(ImageResolver.getIconRes(modelSignalDesc));
            } else {
                signalText.setVisibility(View.VISIBLE);
                signalIcon.setVisibility(View.GONE);
                signalText.setText(modelSignalDesc);
            }
        } else {
            signalText.setVisibility(View.GONE);
            signalIcon.setVisibility(View.GONE);
        }
    }

    public SignalAdapter(int i, List list) {
        super(i, list);
    }
}
