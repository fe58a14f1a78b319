/*
 * Shows a single time wheel for a duration goal. The value is read back through getSecond and
 * preset through setTime, and tapping the image opens the prompt dialog.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;

public class SetupGoalTimeView extends PromptLayout implements View.OnClickListener {

   public final WheelTime timeWheel;
   public final ImageView confirmImage;

   {
      LayoutInflater.from(getContext()).inflate(R.layout.setup_goal_time_view, this, true);

      confirmImage = findViewById(R.id.back_image);
      PromptLayout.expandClickArea(confirmImage);
      timeWheel = findViewById(R.id.time_view);

      confirmImage.setOnClickListener(this);
   }

   public SetupGoalTimeView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public int getCurrentTime() {
      return timeWheel.getSecond();
   }

   public void setCurrentTime(int time) {
      timeWheel.setTime(time);
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      // The field is named confirmImage, but it is looked up by the back_image id, and that id is
      // what this check matches.
      if (id == R.id.back_image) {
         showPromptDialog();
      }
   }
}
