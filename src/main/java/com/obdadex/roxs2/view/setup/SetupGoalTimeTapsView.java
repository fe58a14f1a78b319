/*
 * Offers two goal tabs, a duration picked on a time wheel and a tap count picked on a number
 * wheel, and reads or presets them. onClick swaps which input is visible and which button is
 * selected. getType reads that state, and the setters click their tab through performClick before
 * setting the wheel.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;
import com.obdadex.roxs2.view.wheel.view.WheelView;

import wheeladapter.NumericWheelAdapter;

public class SetupGoalTimeTapsView extends PromptLayout implements View.OnClickListener {

   public final Group durationGroup;
   public final WheelTime timeWheel;
   public final WheelView tapsWheel;
   public final SetupButton durationButton;
   public final SetupButton tapsButton;

   {
      // The initializer runs after the super constructor, so getContext() is ready when the layout
      // is attached to this view.
      LayoutInflater.from(getContext()).inflate(R.layout.setup_goal_time_taps_view, this, true);

      durationButton = findViewById(R.id.duration_view);
      tapsButton = findViewById(R.id.taps_view);
      timeWheel = findViewById(R.id.time_view);
      tapsWheel = findViewById(R.id.taps_wheel_view);
      durationGroup = findViewById(R.id.duration_group);

      tapsWheel.setAdapter(new NumericWheelAdapter(1, 999));
      tapsWheel.setItemsVisibleCount(3);

      durationButton.setOnClickListener(this);
      tapsButton.setOnClickListener(this);
   }

   public SetupGoalTimeTapsView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public String getType() {
      // Only the duration button is checked. Any other state, including neither button selected,
      // reports "cycles".
      if (durationButton.selected) {
         return "duration";
      }
      return "cycles";
   }

   public int getCurrentTaps() {
      // The wheel starts at 1, so index 0 means 1 tap, and setCurrentTaps subtracts the same 1.
      // For example, 10 taps selects index 9.
      return 1 + tapsWheel.getCurrentItem();
   }

   public int getCurrentTime() {
      return timeWheel.getSecond();
   }

   public void setCurrentTaps(int tapsCount) {
      tapsButton.performClick();
      tapsWheel.setCurrentItem(tapsCount - 1);
   }

   public void setCurrentTime(int time) {
      durationButton.performClick();
      timeWheel.setTime(time);
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.taps_view) {
         // INVISIBLE keeps the time group's layout space while the tap wheel is shown in its
         // place.
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(VISIBLE);

         durationButton.applySelected(false);
         tapsButton.applySelected(true);

      } else if (id == R.id.duration_view) {
         durationGroup.setVisibility(VISIBLE);
         tapsWheel.setVisibility(GONE);

         durationButton.applySelected(true);
         tapsButton.applySelected(false);
      }
   }
}
