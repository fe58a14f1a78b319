/*
 * Round-based countdown base: one timer over getTime() seconds ticks every 100 ms. A separate
 * per-round display counter, in milliseconds, runs down from getDuration() and restarts whenever
 * it reaches zero. Each restart calls onRoundChange with the decremented round count. initPre
 * builds the timer, so it must run before readyToComplete starts it. The finish handler stops the
 * game as "normal" unless isGamePause, and unRegister cancels the timer.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.widget.TextView;

import app.util3.TimeFormats;
import app.log.Logger3;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

public abstract class BaseRoundChangeCountDownTimerActivity extends BaseRoxsActivity {
    public static final int COUNT_DOWN_INTERVAL = 100; // 毫秒
    protected int mRound;
    protected int mDuration;
    protected TextView mTvTime;
    protected int mCurrentDisplayTime;
    protected CountDownTimer mCountDownTimer;
    protected boolean isCountDownOver;

    public boolean isGamePause() {
        return false;
    }

    public abstract int getTime();

    /**
     * 总回合数
     */
    public abstract int getRound();

    /**
     * 每个回合的时长
     */
    public abstract int getDuration();

    /**
     * 当前回合改变
     *
     * @param round 当前回合
     */
    public abstract void onRoundChange(int round);

    @Override
    public abstract int getLayoutResId();

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        // Integer division then multiply truncates to whole seconds, e.g. 5300 ms shows as 5000.
        mTvTime.setText(TimeFormats.formatLapTime(getDuration() / 1000 * 1000));
    }

    @Override
    public abstract void nextPage();

    @Override
    public void initPre() {
        super.initPre();
        mRound = getRound();
        mCurrentDisplayTime = mDuration = getDuration();
        mCountDownTimer = new CountDownTimer(getTime() * 1000L, COUNT_DOWN_INTERVAL, CountDownTimer.Mode.NORMAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // True on the first tick and after every reset; mRound is decremented before the
                // call, so with getRound() 3 the first round is reported as 2.
                if (mCurrentDisplayTime == mDuration) { // 新回合开始
                    Logger3.debug("BaseRoundChangeCountDownTimerActivity.onTick");
                    onRoundChange(--mRound);
                }

                mTvTime.setText(TimeFormats.formatLapTime(mCurrentDisplayTime / 1000 * 1000));

                // The reset fires only on an exact zero, so the duration must be a multiple of 100
                // ms; e.g. 2000 ms gives 20 ticks per round.
                mCurrentDisplayTime -= COUNT_DOWN_INTERVAL;
                if (mCurrentDisplayTime == 0) { // 一个回合完成
                    // 重置显示时间
                    mCurrentDisplayTime = mDuration;
                }
            }

            @Override
            public void onFinish() {
                isCountDownOver = true;
                // While paused the flag is still set, but stopping is left to the subclass.
                if (!isGamePause()) {
                    stopGame("normal");
                }
            }
        };
    }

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
