/*
 * Picks a laser level, either Racket or Normal with a distance chosen on a seek bar, inside a card
 * that folds down to one summary button and opens when tapped. setFold switches between the folded
 * summary and the open panel and refreshes the summary text from getCurrent. onClick handles the
 * card, the two level buttons and the prompt image. setCurrent presets the level from a string and
 * folds the card unless it is already folded. Distances map onto the seek bar in steps of 5,
 * starting at 10.
 */
package com.obdadex.roxs2.view.setup;


import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import app.layout2.SequenceViewHelper;
import app.util.AppHelper;

import com.obdadex.roxs2.R;

import setupui.LaserDistanceSeekListener;
import setupui.PromptLayout;

public class SetupLaserDistanceView extends PromptLayout implements View.OnClickListener {

   public static final int DEFAULT_STATE = 0;
   public final CardView cardView;
   public final ImageView backImage;
   public final Group panelGroup;
   public final Group normalGroup;
   public final SeekBar distanceSeekBar;
   public final TextView distanceLabel;
   public final SetupButton currentButton;
   public final SetupButton normalButton;
   public final SetupButton racketButton;

   {
      final LayoutInflater inflater = LayoutInflater.from(getContext());
      final View root = inflater.inflate(R.layout.setup_laser_distance_view, this, true);

      cardView = root.findViewById(R.id.card_view);
      TextView promptLabel = root.findViewById(R.id.prompt_label);
      currentButton = root.findViewById(R.id.current_view);
      backImage = root.findViewById(R.id.back_image);
      normalButton = root.findViewById(R.id.normal_view);
      racketButton = root.findViewById(R.id.racket_view);
      distanceSeekBar = root.findViewById(R.id.seek_bar);
      distanceLabel = root.findViewById(R.id.distance_label);
      panelGroup = root.findViewById(R.id.panel_group);
      normalGroup = root.findViewById(R.id.normal_group);

      expandClickArea(backImage);
      // The summary button is always drawn as selected and does not take clicks itself.
      currentButton.applySelected(true);
      currentButton.setClickable(false);

      int progress = distanceSeekBar.getProgress();
      // Seeds the label from the starting seek bar position with the same 10 + 5 × progress
      // formula as getLaserDistance, so progress 1 shows 15.
      final String normal = SequenceViewHelper.formatLengthWithMetric(getContext(), 10 + 5 * progress);
      distanceLabel.setText(normal);

      backImage.setOnClickListener(this);
      cardView.setOnClickListener(this);
      normalButton.setOnClickListener(this);
      racketButton.setOnClickListener(this);
      distanceSeekBar.setOnSeekBarChangeListener(new LaserDistanceSeekListener(this));
   }

   public SetupLaserDistanceView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public static void fold(SetupLaserDistanceView view) {
      view.setFold(true);
   }

   public String getCurrent() {
      // With neither level selected the result is "Normal_15", the value for progress 1.
      if (normalButton.selected) {
         return "Normal_" + getLaserDistance();
      } else if (racketButton.selected) {
         return "Racket";
      }
      return "Normal_15";
   }

   public void setCurrent(String level) {
      // A string that is neither a Normal level nor "Racket" changes no selection but still
      // refreshes the summary text.
      if (AppHelper.isNormalLevel(level)) {
         normalButton.applySelected(true);
         racketButton.applySelected(false);
         setLaserDistance(AppHelper.parseNormalLevel(level));
      } else if ("Racket".equals(level)) {
         normalButton.applySelected(false);
         racketButton.applySelected(true);
      }
      String label = SequenceViewHelper.getTypeLabel(getContext(), getCurrent());
      currentButton.setText(label);
      // Folds only when the card is open; setFold(true) reattaches the card listener and refreshes
      // the label again.
      if (!dismissed) {
         setFold(true);
      }
   }

   private void setLaserDistance(int distanceCM) {
      // Distances below 10 are raised to 10, and integer division drops any remainder. So 37 gives
      // progress 5, which reads back as 35.
      if (distanceCM < 10) {
         distanceCM = 10;
      }
      distanceSeekBar.setProgress((distanceCM - 10) / 5);
   }

   private int getLaserDistance() {
      return 10 + 5 * distanceSeekBar.getProgress();
   }

   private void setFold(boolean fold) {
      // dismissed records the folded state that setCurrent checks before folding.
      dismissed = fold;
      if (fold) {
         panelGroup.setVisibility(GONE);
         normalGroup.setVisibility(GONE);
         currentButton.setVisibility(VISIBLE);
         // The card listener is restored here because unfolding removes it, so the next tap on the
         // folded card opens it again.
         cardView.setOnClickListener(this);

         String label = SequenceViewHelper.getTypeLabel(getContext(), getCurrent());
         currentButton.setText(label);
         // Cancels any queued fold, since the card is already folded.
         removeCallbacks(foldTask);
      } else {
         panelGroup.setVisibility(VISIBLE);
         // The distance controls appear only when Normal is the chosen level.
         normalGroup.setVisibility(normalButton.selected ? VISIBLE : GONE);
         currentButton.setVisibility(GONE);
      }
   }

   public final Runnable foldTask = () -> fold(this);

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Drops any queued foldTask so it does not run on a detached view.
      removeCallbacks(foldTask);
   }

   @Override
   public void onClick(View view) {
      final int id = view.getId();
      if (id == R.id.card_view) {
         setFold(false);
         // The card stops taking clicks while open, so taps on the panel do not come back to this
         // branch.
         cardView.setOnClickListener(null);
         cardView.setClickable(false);

      } else if (id == R.id.back_image) {
         showPromptDialog();
      } else if (id == R.id.normal_view) {
         normalButton.applySelected(true);
         racketButton.applySelected(false);
         normalGroup.setVisibility(VISIBLE);

      } else if (id == R.id.racket_view) {
         normalButton.applySelected(false);
         racketButton.applySelected(true);
         normalGroup.setVisibility(GONE);
         // Racket needs no distance, so the card folds right away. Choosing Normal leaves the card
         // open so the distance can be set.
         setFold(true);
      }
   }
}
