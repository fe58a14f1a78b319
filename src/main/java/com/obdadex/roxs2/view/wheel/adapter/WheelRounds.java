/*
 * Frame layout that inflates a single wheel and configures it for picking a round, exposing the
 * wheel's current item as the round and forwarding selection listeners to the wheel.
 */
package com.obdadex.roxs2.view.wheel.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.wheel.WheelChangeListener;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.view.WheelView;

import wheeladapter.ContextNumericWheelAdapter;

public class WheelRounds extends FrameLayout {
    public final WheelView wheel;

    public WheelRounds(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        final View layout = LayoutInflater.from(context)
            .inflate(R.layout.wheel_rounds, this, true);
        wheel = layout.findViewById(R.id.wheel);
        wheel.setAdapter(new ContextNumericWheelAdapter(getContext(), 99));
        wheel.setItemsVisibleCount(3);
        wheel.setFixNum(false);
    }

    /**
     * The round is the wheel's current item index as is; setRound takes the same index, so the two
     * values round-trip unchanged.
     */
    public int getRound() {
        return wheel.getCurrentItem();
    }

    public void setOnRoundSelectedListener(final WheelChangeListener listener) {
        wheel.setOnWheelChangeListener(listener);
    }

    public void setRound(final int round) {
        wheel.setCurrentItem(round);
    }
}
