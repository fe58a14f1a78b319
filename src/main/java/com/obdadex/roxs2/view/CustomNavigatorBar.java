package com.obdadex.roxs2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdadex.roxs2.R;

/**
 * Title bar of the secondary screens: a back image on the left, the title, and a text action on the
 * right. The screens wire the back image and the right text themselves.
 */
public class CustomNavigatorBar extends LinearLayout {
    private final ImageView leftImageView;
    private final TextView titleText;
    private final TextView rightText;

    public CustomNavigatorBar(Context context) {
        this(context, null);
    }

    public CustomNavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftImageView = new ImageView(context);
        leftImageView.setImageResource(android.R.drawable.ic_menu_revert);
        leftImageView.setId(R.id.left_image); // the screens tell its clicks by this id
        addView(leftImageView);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightText = new TextView(context);
        addView(rightText);
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getRightText() {
        return rightText;
    }
}
