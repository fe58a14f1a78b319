/*
 * Base screen that adds a volume control: a button toggles a seek bar, the bar is capped at a
 * maximum volume, and a released drag sends the level to RoxsCommander. initView reads the saved
 * volume and setListener wires the button and the bar. A countdown timer hides the bar five
 * seconds after it is shown or last released. The cap starts at 30 and is lowered to a tap
 * sensitivity threshold unless the ROX qualify for the full range; lowering it below the current
 * level also sends the new level.
 */
package com.obdadex.roxs2.activity.game.base;

import app.seekbar.OnSeekBarChangeListenerCompat;

import app.ble.RoxsCommander;
import app.settings.TapSensitivityPresets;

import app.prefs.PrefsHolder;

import app.log.Logger3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.utils.CountDownTimer;

import java.util.List;

public abstract class BaseVolumeValueActivity extends BaseContentActivity {
    protected ImageButton mImgbVolume;
    private SeekBar mSeekBar;
    protected View mVolumeView;
    /**
     * Upper bound for seek bar progress; onProgressChanged pulls any higher value back down to it.
     */
    private int mMaxVolume = 30;
    private final Game mGame = App.instance.game;
    /**
     * Runs 5000 ms with 1000 ms ticks, and only onFinish does anything, hiding the bar. It is
     * cancelled on drag start and in unRegister, and restarted when the bar is shown or released.
     */
    private final CountDownTimer mTimerSeekBar = new CountDownTimer(5 * 1000, 1000, CountDownTimer.Mode.NORMAL) {
        @Override
        public void onFinish() {
            if (mSeekBar.getVisibility() == View.VISIBLE)
                mSeekBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    };

    /**
     * Acts only once initView has found the seek bar. Example: with progress 25 and a new cap of
     * 20, the bar is set to 20 and 20 is sent; with progress 15, only the cap is stored.
     */
    private void changeMaxVolume2(int maxVolume) {
        if (mSeekBar != null) {
            mMaxVolume = maxVolume;
            if (mSeekBar.getProgress() > mMaxVolume) {
                mSeekBar.setProgress(mMaxVolume);
                setRoxVolume(mMaxVolume);
            }
        }
    }

    public static boolean handleVolumeTouch(View v, MotionEvent event) {
        return disallowParentIntercept(v, event);
    }

    /**
     * Stops parent views, such as scroll containers, from taking over the drag; returning false
     * leaves the event to the seek bar's own handling. Assumes the view has a parent.
     */
    private static boolean disallowParentIntercept(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Flips visibility. The timer is always cancelled first and restarted only when the bar
     * becomes visible, so hiding the bar leaves no auto-hide pending.
     */
    private void toggleSeekBar(View v) {
        if (mSeekBar != null) {
            int visibility = mSeekBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
            mSeekBar.setVisibility(visibility);
            mTimerSeekBar.cancel();
            if (visibility == View.VISIBLE) {
                mTimerSeekBar.start();
            }
        }
    }

    public static void onVolumeClick(BaseVolumeValueActivity activity, View v) {
        activity.toggleSeekBar(v);
    }

    /**
     * Looks up the preset threshold for the value and applies it as the cap. It uses the game
     * captured when this activity was created; the overload below checks a game passed in instead.
     */
    public void changeTapSensitivity(String value) {
        boolean allRoxProX = mGame.isAllRoxProX();
        TapSensitivityPresets manager = TapSensitivityPresets.getInstance();
        int threshold = manager.getThreshold(value);
        changeMaxVolume(allRoxProX, threshold);
    }

    public void changeTapSensitivity(String value, Game game) {
        boolean allRoxProX = game.isAllRoxProX();
        TapSensitivityPresets manager = TapSensitivityPresets.getInstance();
        int threshold = manager.getThreshold(value);
        changeMaxVolume(allRoxProX, threshold);
    }

    /**
     * When allRoxProX is true, the threshold is ignored and the cap becomes 30.
     */
    public void changeMaxVolume(boolean allRoxProX, int threshold) {
        if (allRoxProX) {
            changeMaxVolume2(30);
        } else {
            changeMaxVolume2(threshold);
        }
    }

    public void changeMaxVolume(int maxVolume) {
        // A cap of 30 is applied directly. For any other value, an empty sub-ROX list leaves
        // allRoxPro true and so also gives 30. Example: maxVolume 20 with one ROX that lacks a
        // laser gives a cap of 20.
        if (maxVolume != 30) {
            // the full range is only kept when every connected ROX has a laser
            List<SubRoxs> subRoxsList = App.instance.collectSubRoxs();
            boolean allRoxPro = true;
            for (SubRoxs roxs : subRoxsList) {
                if (!roxs.hasLaser()) {
                    allRoxPro = false;
                    break;
                }
            }
            changeMaxVolume(allRoxPro, maxVolume);
        } else {
            changeMaxVolume2(30);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        mImgbVolume = findViewById(R.id.btn_volume);
        mSeekBar = findViewById(R.id.sb_volume);
        mVolumeView = findViewById(R.id.fl_volume);
        if (mSeekBar != null) {
            // Defaults to 18 when nothing is saved, and a saved 0 shows the mute icon. Layouts
            // with sb_volume must also contain btn_volume, because the icon is set without a null
            // check.
            int volume = PrefsHolder.getInstance("").preferences.getInt("volume", 18);
            if (volume == 0) {
                mImgbVolume.setImageResource(R.mipmap.img_mute);
            }
            mSeekBar.setProgress(volume);
            mSeekBar.setOnTouchListener(new TouchInterceptListener());
        }
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    public void onResume() {
        super.onResume();
        if (mSeekBar != null) {
            // Re-reads the saved volume on every resume, so the bar matches the stored value.
            mSeekBar.setProgress(PrefsHolder.getInstance("").preferences.getInt("volume", 18));
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        if (mImgbVolume != null) {
            mImgbVolume.setOnClickListener(v -> onVolumeClick(this, v));

        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Logger3.debug("onStopTrackingTouch() called with: seekBar = [" + seekBar.getProgress() + "]: ");
                    // The volume is sent only when a drag ends, not on each progress step, and the
                    // hide timer counts again from the release.
                    setRoxVolume(mSeekBar.getProgress());
                    mTimerSeekBar.cancel();
                    mTimerSeekBar.start();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Setting the progress re-enters this callback with mMaxVolume, which is not
                    // greater than itself, so the clamp does not loop. Example: with a cap of 20,
                    // a drag to 27 is reset to 20.
                    if (progress > mMaxVolume) {
                        mSeekBar.setProgress(mMaxVolume);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Keeps the bar from hiding while the user is dragging.
                    mTimerSeekBar.cancel();
                }
            });
        }
    }

    /**
     * Shows the mute icon for 0 and the volume icon otherwise, then hands the level to
     * RoxsCommander.setVolume.
     */
    private void setRoxVolume(int progress) {
        if (progress == 0) {
            mImgbVolume.setImageResource(R.mipmap.img_mute);
        } else {
            mImgbVolume.setImageResource(R.mipmap.img_volume);
        }
        RoxsCommander.getInstance().setVolume(progress);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Cancelling here keeps onFinish from touching the seek bar after the screen unregisters.
        mTimerSeekBar.cancel();
    }
}
