/*
 * An icon next to a text label. The label's first text is read from styled attribute 0 before the
 * layout is inflated, and setters later change the text, image and text color.
 */
package com.obdadex.roxs2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.color.ColorResolver;

import app.styleable.StyleableAttrs;

import com.obdadex.roxs2.R;

/**
 * ROXsView 4 = ImageView + TextView
 */
public class ROXsView4 extends ConstraintLayout {

    public final ImageView icon;
    public final TextView textView;

    public ROXsView4(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ROXS_VIEW4);
        // The attribute is read and recycled before inflation; if it is missing the result is
        // null, which setText shows as empty text.
        String text = typedArray.getString(0);
        typedArray.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.parts_roxs_view_4, this, true);
        icon = view.findViewById(R.id.roxs_view5_image);
        textView = view.findViewById(R.id.mod_roxs_name5_text);
        textView.setText(text);
    }

    public void setText(CharSequence sequence) {
        textView.setText(sequence);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setTextColor(int color) {
        // The argument goes through ColorResolver.getColor with the context instead of going
        // straight to setTextColor.
        textView.setTextColor(ColorResolver.getColor(getContext(), color));
    }

}
