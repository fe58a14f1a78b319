/*
 * A setup panel with a blinking time on a seek bar and a cycle count from 1 to 99 on a wheel. Both
 * are stored one below the value they represent. Getters add one and setters subtract one, so
 * progress 0 and wheel item 0 both mean 1. The seek bar reports changes to a StartSeekListener
 * built with this view, and the close icon opens the prompt dialog.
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
import setupui.StartSeekListener;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.SWheelView;

import wheeladapter.NumericWheelAdapter;

public class SetupGoalCycleBlinkingView2 extends PromptLayout implements View.OnClickListener {
    public final TextView blinkingLabel;
    public final SeekBar blinkingSeekBar;

    // 次數 1 ~ 99
    public final SWheelView cycleWheel;

    public final ImageView closeIcon;

    public SetupGoalCycleBlinkingView2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_goal_cycle_blinking2, this, true);

        closeIcon = rootView.findViewById(R.id.closeIcon);
        expandClickArea( closeIcon );
        cycleWheel = rootView.findViewById( R.id.cycleWheel );
        blinkingSeekBar = rootView.findViewById( R.id.blinkingSeekBar );
        blinkingLabel = rootView.findViewById( R.id.blinkingLabel );

        cycleWheel.setAdapter( new NumericWheelAdapter( 1, 99) );
        cycleWheel.setItemsVisibleCount( 3 );

        closeIcon.setOnClickListener( this );

        StartSeekListener seekChangeListener =
                new StartSeekListener( this, 0 );
        blinkingSeekBar.setOnSeekBarChangeListener( seekChangeListener );
    }

    public int getCurrentBlinkingTime() {
        // Progress 0 reads as 1 and progress 4 as 5. SeekBar clamps the progress it is given, so
        // setting a time below 1 lands on progress 0.
        return blinkingSeekBar.getProgress() + 1;
    }

    public void setCurrentBlinkingTime(int time) {
        blinkingSeekBar.setProgress( time - 1 );
    }

    public int getCurrentCycle() {
        // Wheel item index plus one is the cycle, because the adapter starts at 1.
        return cycleWheel.getCurrentItem() + 1;
    }

    public void setCurrentCycle(int cycle) {
        // Cycle 10 selects wheel item 9. Out-of-range values are passed to the wheel unchanged.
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
