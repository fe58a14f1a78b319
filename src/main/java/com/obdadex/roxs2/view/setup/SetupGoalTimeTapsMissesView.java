/*
 * Lets the user choose among four goal tabs, duration, taps, misses and a combined
 * time-plus-misses goal, and reads or presets their values. onClick is the one place that switches
 * which input is visible and which button is selected. getType and the getters read that state,
 * and each setter clicks its tab through performClick before setting its wheel. The combined tab
 * owns a second time wheel and a second misses wheel inside its own group. It exchanges its value
 * as one string of seconds and misses joined by an underscore.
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
import com.obdadex.roxs2.view.wheel.view.WheelView;

import wheeladapter.NumericWheelAdapter;

import app.util.AppHelper;

public class SetupGoalTimeTapsMissesView extends PromptLayout implements View.OnClickListener {

   public final Group durationGroup;
   public final Group timeMissesGroup;
   public final WheelTime timeWheel;
   public final WheelView tapsWheel;
   public final SWheelView missesWheel;
   public final WheelTime timeMissesTimeWheel;
   public final SWheelView timeMissesMissesWheel;
   public final SetupButton durationButton;
   public final SetupButton tapsButton;
   public final SetupButton missesButton;
   public final SetupButton timeMissesButton;

   {
      // The initializer runs after super(context, attrs, 0), so getContext() is available. The
      // inflated layout is attached to this view for the lookups below.
      LayoutInflater.from(getContext()).inflate(R.layout.setup_goal_time_taps_misses_view, this, true);

      durationButton = findViewById(R.id.duration_view);
      tapsButton = findViewById(R.id.taps_view);
      missesButton = findViewById(R.id.misses_view);
      timeMissesButton = findViewById(R.id.time_misses_view);
      timeWheel = findViewById(R.id.time_view);
      tapsWheel = findViewById(R.id.taps_wheel_view);
      missesWheel = findViewById(R.id.misses_wheel_view);
      timeMissesTimeWheel = findViewById(R.id.time_misses_view_2);
      timeMissesMissesWheel = findViewById(R.id.misses_wheel_view_2);
      durationGroup = findViewById(R.id.duration_group);
      timeMissesGroup = findViewById(R.id.time_misses_group);

      // Taps start at 1 and both misses wheels start at 3. The getters add these same bounds and
      // the setters subtract them.
      tapsWheel.setAdapter(new NumericWheelAdapter(1, 999));
      tapsWheel.setItemsVisibleCount(3);

      missesWheel.setAdapter(new NumericWheelAdapter(3, 999));
      missesWheel.setItemsVisibleCount(3);

      timeMissesMissesWheel.setAdapter(new NumericWheelAdapter(3, 999));
      timeMissesMissesWheel.setItemsVisibleCount(3);

      durationButton.setOnClickListener(this);
      tapsButton.setOnClickListener(this);
      missesButton.setOnClickListener(this);
      timeMissesButton.setOnClickListener(this);
   }

   public SetupGoalTimeTapsMissesView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public String getType() {
      // The taps tab is reported as "cycles", not "taps". When none of the first three buttons is
      // selected, the result is "duration".
      if (tapsButton.selected) {
         return "cycles";
      } else if (missesButton.selected) {
         return "misses";
      } else if (timeMissesButton.selected) {
         return "time/misses";
      }
      return "duration";
   }

   public int getCurrentTaps() {
      // Index 0 means 1 tap, so index 9 returns 10.
      return 1 + tapsWheel.getCurrentItem();
   }

   public int getCurrentMisses() {
      return 3 + missesWheel.getCurrentItem();
   }

   public int getCurrentTime() {
      return timeWheel.getSecond();
   }

   public String getCurrentTimeMisses() {
      // Builds seconds, an underscore, then misses from the combined tab's own wheels. For
      // example, 90 seconds with misses index 2 gives "90_5".
      return (timeMissesTimeWheel.getSecond() + "_" + (3 + timeMissesMissesWheel.getCurrentItem()));
   }

   public void setMissesTab(boolean enable) {
      // When the misses tab is disabled while selected, duration is clicked first so the active
      // tab stays enabled. The button is then dimmed to 0.3 alpha and made unclickable.
      if (!enable) {
         if (missesButton.selected) {
            durationButton.performClick();
         }
      }
      missesButton.setAlpha(enable ? 1 : 0.3f);
      missesButton.setEnabled(enable);
   }

   public void setCurrentTaps(int tapsCount) {
      tapsButton.performClick();
      tapsWheel.setCurrentItem(tapsCount - 1);
   }

   public void setCurrentMisses(int missesCount) {
      missesButton.performClick();
      missesWheel.setCurrentItem(missesCount - 3);
   }

   public void setCurrentTime(int time) {
      durationButton.performClick();
      timeWheel.setTime(time);
   }

   public void setCurrentTimeMisses(String timeMisses) {
      // Switches to the combined tab, then reads two numbers from a string in the form
      // getCurrentTimeMisses builds. The misses wheel goes to misses minus 3, so "90_5" sets 90
      // seconds and index 2.
      timeMissesButton.performClick();
      int time = AppHelper.parseFirstNumber(timeMisses);
      int misses = AppHelper.parseSecondNumber(timeMisses);
      timeMissesTimeWheel.setTime(time);
      timeMissesMissesWheel.setCurrentItem(misses - 3);
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.taps_view) {
         // INVISIBLE keeps the duration group's layout space. The taps wheel, the misses wheel and
         // the combined group use GONE and take no space when hidden.
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(VISIBLE);
         missesWheel.setVisibility(GONE);
         timeMissesGroup.setVisibility(GONE);

         // Each branch writes all four selected flags, so after any tab press exactly one button
         // is selected.
         durationButton.applySelected(false);
         tapsButton.applySelected(true);
         missesButton.applySelected(false);
         timeMissesButton.applySelected(false);

      } else if (id == R.id.misses_view) {
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(GONE);
         missesWheel.setVisibility(VISIBLE);
         timeMissesGroup.setVisibility(GONE);

         durationButton.applySelected(false);
         tapsButton.applySelected(false);
         missesButton.applySelected(true);
         timeMissesButton.applySelected(false);

      } else if (id == R.id.duration_view) {
         durationGroup.setVisibility(VISIBLE);
         tapsWheel.setVisibility(GONE);
         missesWheel.setVisibility(GONE);
         timeMissesGroup.setVisibility(GONE);

         durationButton.applySelected(true);
         tapsButton.applySelected(false);
         missesButton.applySelected(false);
         timeMissesButton.applySelected(false);

      } else if (id == R.id.time_misses_view) {
         // The combined tab shows its whole group, which holds the second time and misses wheels,
         // while the standalone wheels are hidden.
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(GONE);
         missesWheel.setVisibility(GONE);
         timeMissesGroup.setVisibility(VISIBLE);

         durationButton.applySelected(false);
         tapsButton.applySelected(false);
         missesButton.applySelected(false);
         timeMissesButton.applySelected(true);
      }
   }
}
