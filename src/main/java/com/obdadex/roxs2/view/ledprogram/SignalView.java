/*
 * A frame that fills itself with the signal_row layout, which supplies a signal image, a signal
 * text and a sub text.
 */
package com.obdadex.roxs2.view.ledprogram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;

public class SignalView extends FrameLayout {

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Passing this as root puts the row directly under the frame, so the lookups below search
        // those children.
        LayoutInflater.from(context).inflate(R.layout.signal_row, this);

        ImageView signalImage = findViewById(R.id.signal_image);
        TextView signalText = findViewById(R.id.tv_signal_text);
        TextView subText = findViewById(R.id.tv_sub_text);
    }
}
