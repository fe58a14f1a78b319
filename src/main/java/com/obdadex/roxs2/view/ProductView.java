/*
 * Inflates a product variant layout into itself and fills the title and icon from styled
 * attributes at construction. After that, only the count text changes, through setCountText.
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

import app.styleable.StyleableAttrs;

import com.obdadex.roxs2.R;

public class ProductView extends ConstraintLayout {

    public final TextView countView;
    public final TextView titleView;
    public final ImageView icon;

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.mod_product_variant, this, true);
        icon = view.findViewById(R.id.product_variant_mig_new);
        ImageView variant1 = view.findViewById(R.id.product_variant_bt_music);
        ImageView variant2 = view.findViewById(R.id.product_variant_flash_light);
        ImageView variant3 = view.findViewById(R.id.product_variant_speaker);
        countView = view.findViewById(R.id.product_variant_count_tv);
        titleView = view.findViewById(R.id.product_variant_name_tv);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PRODUCT_VIEW);
        int indexCount = typedArray.getIndexCount();
        // Only attributes actually set in XML are visited. Index 0 supplies the title text and
        // index 1 the icon drawable; any other index is ignored.
        for (int i = 0; i < indexCount; i++) {
            int attrType = typedArray.getIndex(i);
            if (attrType == 0) {
                titleView.setText(typedArray.getString(attrType));
            } else if (attrType == 1) {
                icon.setImageDrawable(typedArray.getDrawable(attrType));
            }
        }
        typedArray.recycle();
    }

    public void setCountText(int count) {
        // The number is shown as plain decimal text, for example 12 as "12".
        countView.setText(String.valueOf(count));
    }

}
