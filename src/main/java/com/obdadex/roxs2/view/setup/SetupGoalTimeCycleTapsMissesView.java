/*
 * Lets the user pick one of four goal kinds: a duration from a time wheel, or a count of cycles,
 * taps or misses from number wheels. It also reads and presets the chosen value. The four
 * SetupButtons act as tabs: onClick shows the matching input, hides the others and marks one
 * button selected. getType and the getCurrent getters read that state back. Each setCurrent method
 * first clicks its tab through performClick, so the same onClick path switches the view before the
 * wheel is set.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.SWheelView;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;

import wheeladapter.NumericWheelAdapter;

public class SetupGoalTimeCycleTapsMissesView extends PromptLayout implements View.OnClickListener {

   public final Group durationGroup;
   public final WheelTime timeWheel;
   public final SWheelView tapsWheel;
   public final SWheelView missesWheel;
   public final SWheelView cyclesWheel;
   public final SetupButton durationButton;
   public final SetupButton tapsButton;
   public final SetupButton missesButton;
   public final SetupButton circleButton;

   {
      // The instance initializer runs right after the super constructor returns, so getContext()
      // is usable here and every final field is assigned before the constructor body runs.
      // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
      // below find the inflated children.
      LayoutInflater.from(getContext()).inflate(R.layout.setup_goal_time_cycle_taps_misses_view, this, true);

      durationButton = findViewById(R.id.duration_view);
      tapsButton = findViewById(R.id.taps_view);
      missesButton = findViewById(R.id.misses_view);
      circleButton = findViewById(R.id.circle_view);
      timeWheel = findViewById(R.id.time_view);
      tapsWheel = findViewById(R.id.taps_wheel_view);
      missesWheel = findViewById(R.id.misses_wheel_view);
      cyclesWheel = findViewById(R.id.cycle_wheel_view);
      durationGroup = findViewById(R.id.duration_group);

      // The adapters' lower bounds are matched by offsets in the getters and setters. Cycles and
      // taps start at 1 and misses at 3, so wheel index 0 means 1 cycle, 1 tap or 3 misses.
      cyclesWheel.setAdapter(new NumericWheelAdapter(1, 999));
      tapsWheel.setAdapter(new NumericWheelAdapter(1, 999));
      missesWheel.setAdapter(new NumericWheelAdapter(3, 999));
      cyclesWheel.setItemsVisibleCount(3);
      tapsWheel.setItemsVisibleCount(3);
      missesWheel.setItemsVisibleCount(3);

      durationButton.setOnClickListener(this);
      circleButton.setOnClickListener(this);
      tapsButton.setOnClickListener(this);
      missesButton.setOnClickListener(this);
   }

   public SetupGoalTimeCycleTapsMissesView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public String getType() {
      // The checks run in this order and fall through to "misses" when none of the first three
      // buttons is selected. After any tab press, onClick leaves exactly one of the four buttons
      // selected.
      if (durationButton.selected) {
         return "duration";
      } else if (circleButton.selected) {
         return "circle";
      } else if (tapsButton.selected) {
         return "taps";
      }
      return "misses";
   }

   public int getCurrentTaps() {
      // Turns the zero-based wheel index back into a count, for example index 4 gives 5 taps.
      return 1 + tapsWheel.getCurrentItem();
   }

   public int getCurrentMisses() {
      // Index 0 maps to 3 misses, so index 2 returns 5.
      return 3 + missesWheel.getCurrentItem();
   }

   public int getCurrentCycles() {
      return 1 + cyclesWheel.getCurrentItem();
   }

   public int getCurrentTime() {
      return timeWheel.getSecond();
   }

   public void setTapsTab(boolean enable) {
      // If the taps tab is disabled while selected, selection first moves to duration so the
      // active tab stays enabled. The button is then dimmed to 0.3 alpha and stops taking clicks;
      // enabling it restores full alpha.
      if (!enable) {
         if (tapsButton.selected) {
            durationButton.performClick();
         }
      }
      tapsButton.setAlpha(enable ? 1 : 0.3f);
      tapsButton.setEnabled(enable);
   }

   public void setMissesTab(boolean enable) {
      // Uses the same fallback to duration and the same dimming as setTapsTab, applied to the
      // misses tab.
      if (!enable) {
         if (missesButton.selected) {
            durationButton.performClick();
         }
      }
      missesButton.setAlpha(enable ? 1 : 0.3f);
      missesButton.setEnabled(enable);
   }

   public void setCurrentCycles(int cycleCount) {
      // Clicking the tab first runs onClick, which shows the cycles wheel and selects its button,
      // before the wheel position is set. For example, 12 cycles selects index 11.
      circleButton.performClick();
      cyclesWheel.setCurrentItem(cycleCount - 1);
   }

   public void setCurrentTaps(int tapsCount) {
      tapsButton.performClick();
      tapsWheel.setCurrentItem(tapsCount - 1);
   }

   public void setCurrentMisses(int missesCount) {
      missesButton.performClick();
      // A count of 5 misses lands on index 2, the inverse of getCurrentMisses.
      missesWheel.setCurrentItem(missesCount - 3);
   }

   public void setCurrentTime(int time) {
      durationButton.performClick();
      timeWheel.setTime(time);
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.circle_view) {
         // INVISIBLE keeps the duration group's space in the layout, while GONE takes the unused
         // number wheels out of it entirely.
         durationGroup.setVisibility(INVISIBLE);
         cyclesWheel.setVisibility(VISIBLE);
         tapsWheel.setVisibility(GONE);
         missesWheel.setVisibility(GONE);

         // Every branch writes all four selected flags, which keeps a single selected tab for
         // getType to read.
         durationButton.applySelected(false);
         circleButton.applySelected(true);
         tapsButton.applySelected(false);
         missesButton.applySelected(false);

      } else if (id == R.id.taps_view) {
         durationGroup.setVisibility(INVISIBLE);
         cyclesWheel.setVisibility(GONE);
         tapsWheel.setVisibility(VISIBLE);
         missesWheel.setVisibility(GONE);

         durationButton.applySelected(false);
         circleButton.applySelected(false);
         tapsButton.applySelected(true);
         missesButton.applySelected(false);

      } else if (id == R.id.misses_view) {
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(GONE);
         missesWheel.setVisibility(VISIBLE);
         cyclesWheel.setVisibility(GONE);

         durationButton.applySelected(false);
         circleButton.applySelected(false);
         tapsButton.applySelected(false);
         missesButton.applySelected(true);

      } else if (id == R.id.duration_view) {
         durationGroup.setVisibility(VISIBLE);
         tapsWheel.setVisibility(GONE);
         missesWheel.setVisibility(GONE);
         cyclesWheel.setVisibility(GONE);

         durationButton.applySelected(true);
         circleButton.applySelected(false);
         tapsButton.applySelected(false);
         missesButton.applySelected(false);
      }
   }
}
