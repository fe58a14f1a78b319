/*
 * Base for timed games that count down from getTime() seconds, showing the remaining time in
 * tv_time once per second. The timer starts in readyToComplete and is cancelled in unRegister.
 * When it runs out, it marks the countdown over and stops the game with reason normal, unless the
 * subclass reports a pause.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

import app.util3.TimeFormats;

/**
 * 倒计时Activity
 */
public abstract class BaseCountDownTimerActivity extends BaseRoxsActivity {

    protected long mCurrentCountDownTime;
    private TextView mTvTime;
    protected boolean isCountDownOver;
    protected final CountDownTimer mCountDownTimer = new CountDownTimer(getTime() * 1000L, 1000,
                                                                        CountDownTimer.Mode.NORMAL) {

        @Override
        public void onTick(long millisTimeTillFinished) {
            // Integer division keeps whole seconds, e.g. 59999 ms left is shown as 59.
            mCurrentCountDownTime = millisTimeTillFinished / 1000;
            mTvTime.setText(TimeFormats.formatMinutesSeconds((int) mCurrentCountDownTime));
        }

        @Override
        public void onFinish() {
            isCountDownOver = true;
            // While paused the game is not stopped here, and isCountDownOver stays set for the
            // subclass to check.
            if (!isGamePause()) {
                stopGame("normal");
            }
        }

    };

    @LayoutRes
    @Override
    public abstract int getLayoutResId();

    @Override
    public abstract void nextPage();

    public abstract int getTime();

    public boolean isGamePause() {
        return false;
    }

    @CallSuper
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Must be found before the timer starts, since onTick writes to it.
        mTvTime = findViewById(R.id.tv_time);
    }

    @CallSuper
    @Override
    public void readyToComplete() {
        super.readyToComplete();
        mCountDownTimer.start();
    }

    @CallSuper
    @Override
    public void unRegister() {
        super.unRegister();
        mCountDownTimer.cancel();
    }
}
