/*
 * Shows up to four colored dots for a list of color codes inside an inflated layout. setColors
 * copies the list, chooses padding by how many codes there are, and tints one dot per code in
 * order, hiding any dot without a code. Codes past the fourth stay in colors but are not shown.
 */
package com.obdadex.roxs2.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppHelper;

import app.collection.CollectionUtils;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;

import java.util.ArrayList;
import java.util.List;

public class MultiColorView extends FrameLayout {

    public final ConstraintLayout container;
    public final ArrayList<ImageView> dots = new ArrayList<>();

    public MultiColorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.mod_multi_color_view, this, true);
        container = view.findViewById(R.id.multi_color_host_view);
        dots.add(view.findViewById(R.id.multi_color_dot1));
        dots.add(view.findViewById(R.id.multi_color_dot2));
        dots.add(view.findViewById(R.id.multi_color_dot3));
        dots.add(view.findViewById(R.id.multi_color_dot4));
    }

    public final ArrayList<String> colors = new ArrayList<>();

    public void setColors(List<String> colorList) {
        colors.clear();
        if (!CollectionUtils.isEmpty(colorList)) {
            colors.addAll(colorList);
        }

        // Fewer than three colors get 8 dp on every side; three or more keep 8 dp on the sides but
        // use 5 dp at the top and bottom.
        if (colors.size() < 3) {
            int pad = AppHelper.dpToPx(getContext(), 8F);
            container.setPadding(pad, pad, pad, pad);
        } else {
            int horizontalPad = AppHelper.dpToPx(getContext(), 8F);
            int verticalPad = AppHelper.dpToPx(getContext(), 5F);
            container.setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad);
        }

        for (int i = 0; i < dots.size(); ++i) {
            ImageView dot = dots.get(i);
            ColorStateList tintList = null;

            if (colors.size() > 0 && i < colors.size()) {
                // Each code goes through RoxsUtils.mapModelCode and gets a "#" prefix before
                // Color.parseColor, which throws IllegalArgumentException if the result is not a
                // color it recognizes.
                tintList = ColorStateList.valueOf(Color.parseColor("#" + RoxsUtils.mapModelCode(colors.get(i))));
            }

            // With two codes, dots 1 and 2 are tinted and shown, and dots 3 and 4 are set to GONE.
            if (tintList != null) {
                dot.setVisibility(VISIBLE);
                dot.setImageTintList(tintList);
            } else {
                dot.setVisibility(GONE);
            }
        }
    }

}
