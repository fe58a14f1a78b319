/*
 * Offers three goal tabs, duration, taps and drops, each revealing its own input: the time wheel
 * group or one of two number wheels. Clicks on the buttons go through onClick, which swaps
 * visibility and the selected flags. getType and the getCurrent getters read back the active tab
 * and its value. Each setter clicks its tab with performClick before positioning the wheel, so
 * presetting a value also switches the visible input.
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

import wheeladapter.ContextNumericWheelAdapter;

public class SetupGoalTimeTapsDropsView extends PromptLayout implements View.OnClickListener {

   public final Group durationGroup;
   public final WheelTime timeWheel;
   public final WheelView tapsWheel;
   public final SWheelView dropsWheel;
   public final SetupButton durationButton;
   public final SetupButton tapsButton;
   public final SetupButton dropsButton;

   {
      // Runs after the super constructor, so getContext() is ready. The layout is attached to this
      // view, so the lookups below find its children.
      LayoutInflater.from(getContext()).inflate(R.layout.setup_goal_time_taps_drops_view, this, true);

      durationButton = findViewById(R.id.duration_view);
      tapsButton = findViewById(R.id.taps_view);
      dropsButton = findViewById(R.id.drops_view);
      timeWheel = findViewById(R.id.time_view);
      tapsWheel = findViewById(R.id.taps_wheel_view);
      dropsWheel = findViewById(R.id.drops_wheel_view);
      durationGroup = findViewById(R.id.duration_group);

      // Only the drops label is split into one word per line; the other two buttons keep their
      // text as inflated.
      updateText(dropsButton);

      // Both wheels use ContextNumericWheelAdapter with 999 as the upper value. Here the getters
      // and setters pass the wheel index through unchanged instead of adding an offset.
      tapsWheel.setAdapter(new ContextNumericWheelAdapter(getContext(), 999));
      dropsWheel.setAdapter(new ContextNumericWheelAdapter(getContext(), 999));
      tapsWheel.setItemsVisibleCount(3);
      dropsWheel.setItemsVisibleCount(3);

      durationButton.setOnClickListener(this);
      tapsButton.setOnClickListener(this);
      dropsButton.setOnClickListener(this);
   }

   public SetupGoalTimeTapsDropsView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public String getType() {
      // Falls back to "time" when neither the taps button nor the drops button is selected.
      if (tapsButton.selected) {
         return "taps";
      } else if (dropsButton.selected) {
         return "drops";
      }
      return "time";
   }

   public int getCurrentTaps() {
      // Returns the raw wheel index. setCurrentTaps gives the same number straight to
      // setCurrentItem, so a count of 7 set there reads back as 7.
      return tapsWheel.getCurrentItem();
   }

   public int getCurrentDrops() {
      return dropsWheel.getCurrentItem();
   }

   public int getCurrentTime() {
      return timeWheel.getSecond();
   }

   // Puts each word of the button label on its own line
   private void updateText(SetupButton button) {
      // The flag is set before the check, so the multiline test always passes and only the
      // presence of a space decides. A label such as "A B" becomes "A" and "B" on two lines.
      button.multiline = true;
      String text = (String) button.getText();
      if (button.multiline && text.contains(" ")) {
         button.setText(text.replace(" ", "\n"));
      }
   }

   public void setTapsTab(boolean enable) {
      // If the taps tab is disabled while active, selection moves to duration first so the
      // disabled button is not the current goal. It is then dimmed to 0.3 alpha.
      if (!enable) {
         if (tapsButton.selected) {
            durationButton.performClick();
         }
      }
      tapsButton.setAlpha(enable ? 1 : 0.3f);
      tapsButton.setEnabled(enable);
   }

   public void setCurrentTaps(int tapsCount) {
      tapsButton.performClick();
      tapsWheel.setCurrentItem(tapsCount);
   }

   public void setCurrentDrops(int dropsCount) {
      dropsButton.performClick();
      dropsWheel.setCurrentItem(dropsCount);
   }

   public void setCurrentTime(int time) {
      durationButton.performClick();
      timeWheel.setTime(time);
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.taps_view) {
         // INVISIBLE keeps the time group's layout space while GONE drops the unused wheel. Each
         // branch sets all three selected flags, so one tab stays selected.
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(VISIBLE);
         dropsWheel.setVisibility(GONE);

         durationButton.applySelected(false);
         tapsButton.applySelected(true);
         dropsButton.applySelected(false);

      } else if (id == R.id.drops_view) {
         durationGroup.setVisibility(INVISIBLE);
         tapsWheel.setVisibility(GONE);
         dropsWheel.setVisibility(VISIBLE);

         durationButton.applySelected(false);
         tapsButton.applySelected(false);
         dropsButton.applySelected(true);

      } else if (id == R.id.duration_view) {
         durationGroup.setVisibility(VISIBLE);
         tapsWheel.setVisibility(GONE);
         dropsWheel.setVisibility(GONE);

         durationButton.applySelected(true);
         tapsButton.applySelected(false);
         dropsButton.applySelected(false);
      }
   }
}
