/*
 * Round-based countdown with a mid-round delay event: round count, round duration and delay come
 * from mGame in initPre, and the timer runs for getTime() seconds in 100 ms ticks. A per-round
 * display counter starts at the duration and calls onRoundChange with the decremented round on
 * each restart. It calls onDelayTimeOut when the delay has elapsed within the round. initPre must
 * precede initView and readyToComplete, since both rely on the values it sets; unRegister cancels
 * the timer.
 */
package com.obdadex.roxs2.activity.game.base;

import android.os.Bundle;
import android.widget.TextView;

import app.util3.TimeFormats;
import app.log.Logger3;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.utils.CountDownTimer;

public abstract class BaseRoundChangeDelayTimeOutCountDownTimerActivity extends BaseRoxsActivity {
    public static final int COUNT_DOWN_INTERVAL = 100; // 毫秒
    protected int mRound;
    protected long mDuration;
    private TextView mTvTime;
    protected CountDownTimer mCountDownTimer;
    protected boolean isCountDownOver;
    protected long mCurrentDisplayTime;
    /**
     * Milliseconds into each round at which onDelayTimeOut fires.
     */
    protected long mDelay;

    public boolean isGamePause() {
        return false;
    }

    public abstract double getTime();

    /**
     * 当前回合改变
     *
     * @param round 当前回合
     */
    public abstract void onRoundChange(int round);

    @Override
    public abstract int getLayoutResId();

    public abstract void nextPage();

    /**
     * 视图初始化
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mTvTime = (TextView) findViewById(R.id.tv_time);
        // mDuration is assigned in initPre, so this label is right only if initPre ran first;
        // otherwise it shows 0.
        mTvTime.setText(TimeFormats.formatLapTime(mDuration / 1000 * 1000));
    }

    @Override
    public void initPre() {
        super.initPre();

        mRound = mGame.getRound();
        mCurrentDisplayTime = mDuration = mGame.getDuration();
        mDelay = mGame.getDelay();
        // The cast truncates fractional milliseconds, e.g. getTime() 12.5 gives 12500.
        mCountDownTimer = new CountDownTimer((long) (getTime() * 1000), COUNT_DOWN_INTERVAL, CountDownTimer.Mode.NORMAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger3.debug("onTick() called with: millisUntilFinished = [" + millisUntilFinished + "]");
                if (mCurrentDisplayTime == mDuration) { // 新回合开始
                    onRoundChange(--mRound);
                }
                mTvTime.setText(TimeFormats.formatLapTime(mCurrentDisplayTime / 1000 * 1000));
                mCurrentDisplayTime -= COUNT_DOWN_INTERVAL;

                // Example: a duration of 3000 and delay of 1000 fire onDelayTimeOut on the tick
                // that brings the counter to 2000, ten ticks in; on that tick the zero check is
                // not reached.
                if (mCurrentDisplayTime == mDuration - mDelay){
                    onDelayTimeOut();
                } else {
                    // As in the plain round timer, the reset needs a duration that is a multiple
                    // of 100 ms.
                    if (mCurrentDisplayTime == 0) { // 一个回合完成
                        // 重置显示时间
                        mCurrentDisplayTime = mDuration;
                    }
                }
            }

            @Override
            public void onFinish() {
                isCountDownOver = true;
                // When paused, only isCountDownOver records the end.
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

    /**
     * 延迟时间到达
     */
    public abstract void onDelayTimeOut();

    @Override
    public void unRegister() {
        super.unRegister();
        mCountDownTimer.cancel();
    }

}
