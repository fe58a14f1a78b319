/*
 * Adds a volume control to game screens: an image button toggles a seek bar, and a five-second
 * timer hides the bar again after the user toggles it or lets go of it. The bar starts at the
 * saved "volume" preference and is capped at mMaxVolume, which changeTapSensitivity and
 * changeMaxVolume set. A released value is sent to the devices through mNRF24Writer and switches
 * the button between the mute and volume icons.
 */
package com.obdadex.roxs2.activity.game.base;

import app.seekbar.OnSeekBarChangeListenerCompat;

import app.settings.TapSensitivityPresets;

import app.ble.BleCommandSender;
import app.ble.RoxsCommander;

import app.prefs.PrefsHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

import app.log.Logger3;

import java.util.List;

/**
 * 音量控制
 */

public abstract class BaseVolumeActivity extends BaseGameActivity {


   protected ImageButton mImgbVolume;
   protected final BleCommandSender mWriter = BleCommandSender.getInstance();
   protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
   private SeekBar mSeekBar;
   /**
    * Upper bound for the seek bar; it starts at 30 and changes only through changeMaxVolume2.
    */
   private int mMaxVolume = 30;

   private final CountDownTimer mTimerSeekBar = new CountDownTimer(5000, 1000, CountDownTimer.Mode.NORMAL) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
         // Only the finish matters, since ticks are ignored.
         if (mSeekBar.getVisibility() == View.VISIBLE) {
            mSeekBar.setVisibility(View.INVISIBLE);
         }
      }
   };

   private void changeMaxVolume2(int maxVolume) {
      // If this is called before initView there is no seek bar yet, so the new cap is dropped
      // rather than stored.
      if (mSeekBar == null) {
         return;
      }

      mMaxVolume = maxVolume;

      // Only a lowered cap acts here: a volume above it is cut down and resent, while a raised cap
      // leaves the current value alone. For example, progress 25 with a new cap of 20 becomes 20,
      // and 20 is sent.
      if (mSeekBar.getProgress() > mMaxVolume) {
         mSeekBar.setProgress(mMaxVolume);
         setRoxsVolume(mMaxVolume);
      }

   }

   public void changeTapSensitivity(String sensitivity) {
      // When mGame reports every device as ProX the cap is 30 whatever the sensitivity; otherwise
      // the preset threshold for that sensitivity becomes the cap.
      changeMaxVolume(mGame.isAllRoxProX(), TapSensitivityPresets.getInstance().getThreshold(sensitivity));
   }

   public void changeMaxVolume(boolean isAllRoxProX, int maxVolume) {
      if (isAllRoxProX) {
         changeMaxVolume2(30);
      } else {
         changeMaxVolume2(maxVolume);
      }
   }

   @Override
   abstract public void startGame();

   @Override
   abstract public void nextPage();

   @Override
   abstract public List getRoxs();

   @Override
   abstract public List getHostRoxs();

   @Override
   abstract public int getLayoutResId();

   @Override
   abstract public void readyToComplete();

   @Override
   public void initView(Bundle savedInstanceState) {
      super.initView(savedInstanceState);

      mImgbVolume = (ImageButton) findViewById(R.id.ib_setting_volume);
      mSeekBar = (SeekBar) findViewById(R.id.seekbar);

      // A saved 0 shows the mute icon at once; nothing is sent to the devices here.
      int volume = PrefsHolder.get("").prefs.getInt("volume", 18);

      if (volume == 0) {
         mImgbVolume.setImageResource(R.drawable.img_mute);
      }

      mSeekBar.setProgress(volume);
   }

   @Override
   public void setListener() {
      super.setListener();
      mImgbVolume.setOnClickListener(view -> toggleSeekBar(this, view));

      mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the bar from being hidden while the user drags it.
            mTimerSeekBar.cancel();
         }


         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Snaps the thumb back so the bar cannot rest above the cap. setProgress calls back
            // here with the capped value, which then passes the check.
            if (progress > mMaxVolume) {
               mSeekBar.setProgress(mMaxVolume);
            }
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            Logger3.debug("onStopTrackingTouch() called with: seekBar = [" + seekBar.getProgress() + "]: ");
            int volume = seekBar.getProgress();
            // Only the final position is sent, not each step during the drag.
            setRoxsVolume(volume);

            mTimerSeekBar.cancel();
            mTimerSeekBar.start();
         }
      });
   }

   private void setRoxsVolume(int volume) {
      if (volume == 0) {
         mImgbVolume.setImageResource(R.drawable.img_mute);
      } else {
         mImgbVolume.setImageResource(R.drawable.img_volume);
      }

      mNRF24Writer.setVolume(volume);
   }

   @Override
   public void unRegister() {
      super.unRegister();
      mTimerSeekBar.cancel();
   }

   // The volume button shows or hides the seek bar; the timer hides it again.
   public static void toggleSeekBar(BaseVolumeActivity activity, View v) {
      int visibility = activity.mSeekBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
      activity.mSeekBar.setVisibility(visibility);

      // The timer is started on both show and hide; onFinish hides the bar only if it is visible.
      activity.mTimerSeekBar.start();
   }
}
