/*
 * A setup panel that picks a cycle count from 1 to 99 on a wheel, with a close icon that opens the
 * prompt dialog.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.SWheelView;

import wheeladapter.NumericWheelAdapter;

public class SetupGoalCycleView extends PromptLayout implements View.OnClickListener {
    public final ImageView closeIcon;

    public final SWheelView cycleWheel;

    public SetupGoalCycleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_goal_cycle, this, true);

        closeIcon = rootView.findViewById(R.id.closeIcon);
        expandClickArea( closeIcon );
        cycleWheel = rootView.findViewById( R.id.cycleWheel );

        cycleWheel.setAdapter( new NumericWheelAdapter( 1, 99) );
        cycleWheel.setItemsVisibleCount( 3 );

        closeIcon.setOnClickListener( this );
    }

    /**
     * The adapter starts at 1 but items are zero-based, so the cycle is the item index plus one.
     * setCurrentCycle applies the reverse, so cycle 3 selects item 2.
     */
    public int getCurrentCycle() {
        return cycleWheel.getCurrentItem() + 1;
    }

    public void setCurrentCycle(int cycle) {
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
