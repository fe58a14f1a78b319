/*
 * A setup panel for a blinking goal cycle with three inputs: a delay and a timeout on seek bars,
 * and a cycle count on a wheel. Both seek bars map progress p to p/2 + 0.5 seconds through
 * getDelay, and the setters clamp the value, round it to a 0.5 step and invert that mapping. The
 * cycle wheel shows 1 to 99, and its zero-based item index is offset by one in both directions.
 * Seek bar changes go to listener objects built with this view, and the close icon opens the
 * prompt dialog.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import setupui.PromptLayout;
import setupui.GoalCycleSeekListener;
import setupui.MultiSeekListener;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.SWheelView;

import java.math.BigDecimal;

import wheeladapter.NumericWheelAdapter;

import app.units.LengthConverter;

public class SetupGoalCycleBlinkingView extends PromptLayout implements View.OnClickListener {
    // 刷新頻率 0.5sec - 99.5sec
    public final TextView delayLabel;
    public final TextView timeoutLabel;
    public final SeekBar delaySeekBar;
    public final SeekBar timeoutSeekBar;

    public double delay;
    public double timeout;

    // 次數 1 ~ 99
    public final SWheelView cycleWheel;

    public final ImageView closeIcon;

    public SetupGoalCycleBlinkingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_goal_cycle_blinking, this, true);

        closeIcon = rootView.findViewById(R.id.closeIcon);
        expandClickArea( closeIcon );
        cycleWheel = rootView.findViewById( R.id.cycleWheel );
        delaySeekBar = rootView.findViewById( R.id.delaySeekBar );
        delayLabel = rootView.findViewById( R.id.delayLabel );
        timeoutSeekBar = rootView.findViewById( R.id.timeoutSeekBar );
        timeoutLabel = rootView.findViewById( R.id.timeoutLabel );

        cycleWheel.setAdapter( new NumericWheelAdapter( 1, 99) );
        cycleWheel.setItemsVisibleCount( 3 );

        closeIcon.setOnClickListener( this );

        delaySeekBar.setOnSeekBarChangeListener( new MultiSeekListener( this, 0 ) );

        GoalCycleSeekListener seekChangeListener =
                new GoalCycleSeekListener( this );
        timeoutSeekBar.setOnSeekBarChangeListener( seekChangeListener );
    }



    /**
     * Adds via BigDecimal values built from the decimal strings. For example, progress 3 gives 1.5
     * + 0.5 = 2.0, and progress 0 gives the minimum, 0.5.
     */
    private double getDelay(int progress) {
        double value = progress/2.0;
        BigDecimal b1 = new BigDecimal( Double.toString( value ) );
        BigDecimal b2 = new BigDecimal( Double.toString( 0.5 ) );
        return b1.add( b2 ).doubleValue();
    }

    public double getCurrentDelay() {
        return getDelay( delaySeekBar.getProgress() );
    }

    /**
     * The delay is clamped to 0.5..99.5, rounded to a 0.5 step, then mapped back through getDelay's
     * p/2 + 0.5. For example, 2.0 gives progress 3.
     */
    public void setCurrentDelay(double delay) {
        if( delay < 0.5 ) {
            delay = 0.5;
        }
        if( delay > 99.5 ) {
            delay = 99.5;
        }
        double tmp = LengthConverter.roundToStep( delay, 0.5 );
        // The cast truncates after the 0.5 rounding, so each step maps to one whole progress
        // value: 99.5 gives (99.5 - 0.5) * 2 = 198.
        delaySeekBar.setProgress( (int)((tmp - 0.5)*2) );
    }

    /**
     * Uses the same getDelay as the delay bar, so progress 19 reads back as 9.5 + 0.5 = 10.0.
     */
    public double getCurrentTimeout() {
        return getDelay( timeoutSeekBar.getProgress() );
    }

    /**
     * The timeout is clamped to 1.0..100.0, then converted like the delay: 10.0 gives progress 19.
     */
    public void setCurrentTimeout(double time) {
        if( time < 1.0 ) {
            time = 1.0;
        }
        if( time > 100.0 ) {
            time = 100.0;
        }
        // Because of the 1.0 floor, the lowest progress set here is 1, and 100.0 gives (100.0 -
        // 0.5) * 2 = 199.
        double tmp = LengthConverter.roundToStep( time, 0.5 );
        timeoutSeekBar.setProgress( (int)((tmp - 0.5)*2) );
    }

    /**
     * The adapter starts at 1 while wheel items are zero-based, so item 0 is cycle 1 and item 98
     * is cycle 99.
     */
    public int getCurrentCycle() {
        return cycleWheel.getCurrentItem() + 1;
    }

    public void setCurrentCycle(int cycle) {
        // No clamping is done here; cycle 5 selects item 4.
        cycleWheel.setCurrentItem( cycle-1 );
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if( id == R.id.closeIcon ) {
            showPromptDialog();
        }
    }
}
