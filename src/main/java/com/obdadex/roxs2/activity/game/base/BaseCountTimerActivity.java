/*
 * Base for timed games that count elapsed seconds upward, using CountDownTimer only as a
 * one-second ticker over a one-hour span. Ticking starts in readyToComplete and stops in
 * unRegister.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

import app.log.Logger3;
import app.util3.TimeFormats;

/**
 * 计时Activity
 */
public abstract class BaseCountTimerActivity extends BaseRoxsActivity {

    protected int mCurrentTime;
    private TextView mTvTime;
    /**
     * Remaining time is ignored. Each tick shows mCurrentTime and then increments it, so the first
     * tick shows 0. The counter reaches about 3600 when the hour runs out, and then onFinish only
     * logs.
     */
    private final CountDownTimer mCountTimer = new CountDownTimer(60 * 60 * 1000, 1000, CountDownTimer.Mode.NORMAL) {
        @Override
        public void onTick(long millisTimeTillFinished) {
            mTvTime.setText(TimeFormats.formatMinutesSeconds(mCurrentTime++));
        }

        @Override
        public void onFinish() {
            Logger3.info("onFinish(倒计时结束) called: ");
        }
    };

    @LayoutRes
    @Override
    public abstract int getLayoutResId();

    @Override
    public abstract void nextPage();

    @CallSuper
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvTime = findViewById(R.id.tv_time);
    }

    @CallSuper
    @Override
    public void readyToComplete() {
        super.readyToComplete();
        mCountTimer.start();
    }

    @CallSuper
    @Override
    public void unRegister() {
        super.unRegister();
        mCountTimer.cancel();
    }
}
