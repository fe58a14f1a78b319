/*
 * Lets the user pick a goal of a duration, a number of taps, a number of rights or a number of
 * wrongs. Each tab shows its own wheel or the time group. onClick switches visibility and
 * selection, getType and the getters read the result, and each setter clicks its tab through
 * performClick before positioning the wheel. Every onClick also notifies an optional
 * OnGoalChangedListener, so presetting values through the setters produces one callback per call.
 */
package com.obdadex.roxs2.view.setup;

import app.wheel.WheelSettleListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.SWheelView;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;
import com.obdadex.roxs2.view.wheel.view.WheelView;

import setupui.PromptLayout;

import wheeladapter.NumericWheelAdapter;

public class SetupGoalTimeTapsRightsWrongsView extends PromptLayout implements View.OnClickListener {

   public final Group durationGroup;
   public final WheelTime timeWheel;
   public final WheelView tapsWheel;
   public final SWheelView rightsWheel;
   public final SWheelView wrongsWheel;
   public final SetupButton durationButton;
   public final SetupButton tapsButton;
   public final SetupButton rightsButton;
   public final SetupButton wrongsButton;

   /**
    * Told when a time wheel has settled; serves as the wheel's settle listener.
    */
   public interface TimeChangeListener extends WheelSettleListener {
      void onTimeChanged();

      /**
       * The default method forwards the wheel's settle event to onTimeChanged. An implementer only
       * writes onTimeChanged and can still be passed wherever a WheelSettleListener is expected.
       */
      @Override
      default void onWheelSettled() {
         onTimeChanged();
      }
   }

   public interface OnGoalChangedListener {
      void onGoalChanged();
   }

   /**
    * Set through setOnGoalChanged or directly, since the field is public. While it is null,
    * onClick sends no notification.
    */
   public OnGoalChangedListener goalChangedListener;

   {
      // Runs right after the super constructor, so getContext() works and all final fields are set
      // before the constructor body.
      LayoutInflater.from(getContext()).inflate(R.layout.setup_goal_time_taps_rights_wrongs_view, this, true);

      durationButton = findViewById(R.id.duration_view);
      tapsButton = findViewById(R.id.taps_view);
      rightsButton = findViewById(R.id.rights_view);
      wrongsButton = findViewById(R.id.wrongs_view);
      timeWheel = findViewById(R.id.time_view);
      tapsWheel = findViewById(R.id.taps_wheel_view);
      rightsWheel = findViewById(R.id.rights_wheel_view);
      wrongsWheel = findViewById(R.id.wrongs_wheel_view);
      durationGroup = findViewById(R.id.duration_group);

      // Taps start at 1, and rights and wrongs start at 3. The getters add these same values and
      // the setters subtract them.
      tapsWheel.setAdapter(new NumericWheelAdapter(1, 999));
      rightsWheel.setAdapter(new NumericWheelAdapter(3, 999));
      wrongsWheel.setAdapter(new NumericWheelAdapter(3, 999));
      tapsWheel.setItemsVisibleCount(3);
      rightsWheel.setItemsVisibleCount(3);
      wrongsWheel.setItemsVisibleCount(3);

      durationButton.setOnClickListener(this);
      tapsButton.setOnClickListener(this);
      rightsButton.setOnClickListener(this);
      wrongsButton.setOnClickListener(this);
   }

   public SetupGoalTimeTapsRightsWrongsView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public String getType() {
      // When none of taps, rights or wrongs is selected, the type is "time".
      if (tapsButton.selected) {
         return "taps";
      } else if (rightsButton.selected) {
         return "rights";
      } else if (wrongsButton.selected) {
         return "wrongs";
      }
      return "time";
   }

   public int getCurrentTaps() {
      return 1 + tapsWheel.getCurrentItem();
   }

   public int getCurrentRights() {
      // Index 0 means 3 rights, so index 4 returns 7. getCurrentWrongs uses the same offset.
      return 3 + rightsWheel.getCurrentItem();
   }

   public int getCurrentWrongs() {
      return 3 + wrongsWheel.getCurrentItem();
   }

   public int getCurrentTime() {
      return timeWheel.getSecond();
   }

   public void setWrongsTabEnabled(boolean enable) {
      // Changes only the wrongs button's alpha and whether it takes clicks; the current selection
      // is left as it is.
      wrongsButton.setAlpha(enable ? 1 : 0.3f);
      wrongsButton.setEnabled(enable);
   }

   public void setCurrentTaps(int tapsCount) {
      // performClick runs onClick, which switches tabs and calls goalChangedListener, before the
      // wheel moves. A listener that reads the taps count at that moment gets the previous wheel
      // position.
      tapsButton.performClick();
      tapsWheel.setCurrentItem(tapsCount - 1);
   }

   public void setCurrentRights(int rightsCount) {
      rightsButton.performClick();
      // 7 rights selects index 4, the inverse of getCurrentRights.
      rightsWheel.setCurrentItem(rightsCount - 3);
   }

   public void setCurrentWrongs(int wrongsCount) {
      wrongsButton.performClick();
      wrongsWheel.setCurrentItem(wrongsCount - 3);
   }

   public void setCurrentTime(int time) {
      durationButton.performClick();
      timeWheel.setTime(time);
   }

   public void setOnGoalChanged(OnGoalChangedListener listener) {
      goalChangedListener = listener;
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.taps_view) {
         // INVISIBLE keeps the time group's layout space, while the three number wheels use GONE
         // and take none.
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(VISIBLE);
         rightsWheel.setVisibility(GONE);
         wrongsWheel.setVisibility(GONE);

         // Every branch writes all four selected flags, leaving one selected tab for getType.
         durationButton.applySelected(false);
         tapsButton.applySelected(true);
         rightsButton.applySelected(false);
         wrongsButton.applySelected(false);

      } else if (id == R.id.rights_view) {
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(GONE);
         rightsWheel.setVisibility(VISIBLE);
         wrongsWheel.setVisibility(GONE);

         durationButton.applySelected(false);
         tapsButton.applySelected(false);
         rightsButton.applySelected(true);
         wrongsButton.applySelected(false);

      } else if (id == R.id.wrongs_view) {
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(GONE);
         rightsWheel.setVisibility(GONE);
         wrongsWheel.setVisibility(VISIBLE);

         durationButton.applySelected(false);
         tapsButton.applySelected(false);
         rightsButton.applySelected(false);
         wrongsButton.applySelected(true);

      } else if (id == R.id.duration_view) {
         durationGroup.setVisibility(VISIBLE);
         tapsWheel.setVisibility(GONE);
         rightsWheel.setVisibility(GONE);
         wrongsWheel.setVisibility(GONE);

         durationButton.applySelected(true);
         tapsButton.applySelected(false);
         rightsButton.applySelected(false);
         wrongsButton.applySelected(false);
      }

      // Tell the hosting setup activity that the goal type changed
      if (goalChangedListener != null) {
         // This also runs for the performClick calls made by the setters.
         goalChangedListener.onGoalChanged();
      }
   }
}
