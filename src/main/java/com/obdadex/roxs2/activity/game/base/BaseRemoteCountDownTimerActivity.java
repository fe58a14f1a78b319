/*
 * Countdown screen base: readyToComplete starts a timer of getTime() seconds ticking once per
 * second. Each tick writes the whole seconds left into tv_time, and when fewer than ten remain it
 * also calls onLessThan10SecondsTick. At the end the game stops with type "normal" unless
 * isGamePause reports a pause; unRegister cancels the timer.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.widget.TextView;

import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

public abstract class BaseRemoteCountDownTimerActivity extends BaseRoxsActivity {
    private TextView mTvTime;
    protected long mCurrentCountDownTime;
    /**
     * Built in a field initializer, so getTime() runs during construction, before any subclass
     * field is initialized; it must not rely on subclass state.
     */
    protected final CountDownTimer mCountDownTimer = new CountDownTimer(getTime() * 1000L, 1000, CountDownTimer.Mode.NORMAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates to whole seconds, e.g. 9500 ms left gives 9, which is below 10 and fires
            // the hook.
            mCurrentCountDownTime = millisUntilFinished / 1000;
            mTvTime.setText(TimeFormats.formatMinutesSeconds((int) mCurrentCountDownTime));
            if (mCurrentCountDownTime < 10) {
                onLessThan10SecondsTick();
            }
        }

        @Override
        public void onFinish() {
            // The flag is set even when paused, so the pause path can tell the time already ran
            // out.
            isCountDownOver = true;
            if (!isGamePause()) {
                stopGame("normal");
            }
        }
    };
    protected boolean isCountDownOver;

    public boolean isGamePause(){
        return false;
    }

    public abstract int getTime();

    @Override
    public abstract int getLayoutResId();

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvTime = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public abstract void nextPage();

    public abstract void onLessThan10SecondsTick();

    @Override
    public void readyToComplete() {
        super.readyToComplete();
        mCountDownTimer.start();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        mCountDownTimer.cancel();
    }

}
