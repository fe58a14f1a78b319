/*
 * Base for game screens with an on-screen clock driven by mTimer, which is started from
 * readyToComplete and cancelled in unRegister. If getTime() returns 65535 the clock counts up once
 * per tick; any other value makes it count down from that many seconds. When the countdown ends,
 * the game stops with "normal", or onGamePause runs if isGamePause reports a pause. Each tick
 * updates tv_timer and then calls onTimerTick.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.widget.TextView;

import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

public abstract class BaseTimerActivity extends BaseRoxsActivity {

    protected TextView mTvTime;
    protected int mCurrentTime = -1;

    protected final static int COUNT_TIMER = 1;
    protected final static int COUNT_DOWN_TIMER = 2;
    protected boolean isCountDownOver;

    /**
     * getTime() is called while this base class is being constructed, before subclass fields are
     * set, so overrides must not depend on those fields.
     */
    protected final CountDownTimer mTimer = new CountDownTimer(getTime() * 1000L, 1000L, CountDownTimer.Mode.NORMAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (COUNT_TIMER == getTimerType()) {
                // mCurrentTime starts at -1, so the first tick shows 0 when counting up.
                mCurrentTime++;
            } else if (COUNT_DOWN_TIMER == getTimerType()) {
                // For example, with getTime() of 60 and 59,400 ms left, the clock shows 59.
                mCurrentTime = (int) (millisUntilFinished / 1000);
            }
            mTvTime.setText(TimeFormats.formatSecond(mCurrentTime));
            onTimerTick(mCurrentTime);
        }

       @Override
        public void onFinish() {
           // In count-up mode the end of the timer does nothing, and the clock just stops
           // changing.
           if (COUNT_DOWN_TIMER == getTimerType()) {
               isCountDownOver = true;
               if (!isGamePause()) {
                   stopGame("normal");
               } else {
                   onGamePause();
               }
           }
        }
    };

    public void onGamePause() {

    }

    public int getTimerType() {
        return 65535 == getTime() ? COUNT_TIMER : COUNT_DOWN_TIMER;
    }

    public boolean isGamePause() {
        return false;
    }

    /**
     * @return 返回时间
     */
    public abstract int getTime();


    public void onTimerTick(int second) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
       mTvTime = (TextView) findViewById(R.id.tv_timer);
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    public void readyToComplete() {
        super.readyToComplete();
        mTimer.start();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        mTimer.cancel();
    }


    @Override
    public abstract void nextPage();
}
