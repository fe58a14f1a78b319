/*
 * Keeps text aligned to the end while it fits on one line and switches to start alignment once it
 * wraps, rechecking after every layout.
 */
package com.obdadex.roxs2.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class LastTextView extends AppCompatTextView {
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int lines = getLineCount();
        if (lines > 0)
            if (lines != getText().toString().length())
                if (lines > 1)
                    setGravity(Gravity.START);
                else
                    setGravity(Gravity.END);
    }

    public LastTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        setGravity(Gravity.END);
    }
}
