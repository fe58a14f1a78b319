/*
 * Countdown timer driven by an Android Handler message (what = 1) that reposts itself until an end
 * time, in one of four modes. start fixes the end time from elapsedRealtime and sends the first
 * message at once. Each message runs handleTick (NORMAL, FLOOR) or handleFloor (SYSTEM,
 * SYSTEM_FIX), which call onTick or onFinish and schedule the next message. cancel sets a flag and
 * drops pending messages, and cancel, start and both handlers lock the timer object, so a cancel
 * from another thread stops every later tick.
 */
package com.obdadex.roxs2.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    public enum Mode{
        NORMAL,
        FLOOR,
        SYSTEM,
        SYSTEM_FIX
    }

    public final long millisInFuture;//总时长
    public final long countDownInterval;//间隔时长

    /**
     * Ticks counted so far; handleTick reports millisInFuture minus tickCount times
     * countDownInterval.
     */
    public int tickCount = 0;//已计时次数
    public Mode mode = Mode.NORMAL;
    /**
     * End time on the elapsedRealtime clock, which keeps counting in deep sleep and ignores
     * wall-clock changes.
     */
    public long stopTimeInFuture;
    public boolean cancelled = false;
    /**
     * Built in a field initializer, so it uses the constructing thread's Looper, and onTick and
     * onFinish run on that thread.
     */
    public final TimerHandler timerHandler = new TimerHandler();

    public CountDownTimer(long millisInFuture, long countDownInterval,Mode mode) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.mode = mode;
    }
    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();
    public synchronized final void cancel() {
        cancelled = true;
        // Removes only what = 1 messages, the only kind this timer sends; the flag also makes a
        // message that is already being delivered return without rescheduling.
        timerHandler.removeMessages(1);
    }

    public synchronized final void start() {
        // Reset so that a finished or cancelled timer can be started again.
        tickCount = 0;
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start, without any tick.
        if (millisInFuture <= 0) {
            onFinish();
            return;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        Message msg = timerHandler.obtainMessage(1);
        timerHandler.sendMessage(msg);
    }
    public static void handleTick(CountDownTimer timer, TimerHandler handler, boolean isAfterSend) {
        synchronized (timer) {
            if (!timer.cancelled) {
                // NORMAL (true) counts a tick after reporting it and FLOOR (false) counts it
                // before. Example with 3000/1000: NORMAL reports 3000, 2000, 1000. FLOOR reports
                // 2000, then 1000, and at the third message, with usually just under 1000 left, it
                // calls onFinish straight away.
                if (!isAfterSend) {
                    timer.tickCount++;//调消息之前置为时间累计
                }
                // Remaining time comes from the end time, not from counted ticks, so late message
                // delivery does not stretch the run.
                final long millisUntilFinished = timer.stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisUntilFinished <= 0) {
                    timer.onFinish();
                } else if (millisUntilFinished < timer.countDownInterval) {
                    // NORMAL reports a full interval for this partial one and waits out the rest;
                    // FLOOR ends at once.
                    if (isAfterSend) {
                        timer.onTick(timer.countDownInterval);
                        handler.sendMessageDelayed(handler.obtainMessage(1), millisUntilFinished);
                    } else {
                        timer.onFinish();
                    }
                } else {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    timer.onTick(timer.millisInFuture - timer.tickCount * timer.countDownInterval);//总时长减去已计时的时长
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + timer.countDownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to complete, skip to next interval
                    while (delay < 0) delay += timer.countDownInterval;
                    handler.sendMessageDelayed(handler.obtainMessage(1), delay);
                }
                // Counting after the report lets the first NORMAL onTick receive the full
                // millisInFuture.
                if (isAfterSend) {
                    timer.tickCount++;
                }
            }
        }
    }
    public static void handleFloor(CountDownTimer timer, TimerHandler handler, boolean isAfterSend) {
        synchronized (timer) {
            if (!timer.cancelled) {
                // Unlike handleTick, the value passed to onTick is the measured remaining time,
                // for example 2998 rather than 3000.
                final long millisUntilFinished = timer.stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisUntilFinished <= 0) {
                    timer.onFinish();
                } else if (millisUntilFinished < timer.countDownInterval) {
                    // Only SYSTEM_FIX reports the last partial interval; SYSTEM waits it out
                    // silently, and the following message then finds nothing left and finishes.
                    if (isAfterSend) {
                        timer.onTick(millisUntilFinished);
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(1), millisUntilFinished);
                } else {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    timer.onTick(millisUntilFinished);
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + timer.countDownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to complete, skip to next interval
                    while (delay < 0) delay += timer.countDownInterval;
                    handler.sendMessageDelayed(handler.obtainMessage(1), delay);
                }
            }
        }
    }

    // handles counting down//封装一个Handler类用来倒计时
    public final class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The mode is read when each message is delivered, so changing the public mode field
            // during a run changes how the next message is handled.
            switch (mode) {
                case NORMAL:
                    handleTick(CountDownTimer.this, timerHandler, true);
                    break;
                case FLOOR:
                    handleTick(CountDownTimer.this, timerHandler,false);
                    break;
                case SYSTEM:
                    handleFloor(CountDownTimer.this, timerHandler,false);
                    break;
                case SYSTEM_FIX:
                    handleFloor(CountDownTimer.this, timerHandler,true);
                    break;
                default:
                    break;
            }
        }
    }
}
