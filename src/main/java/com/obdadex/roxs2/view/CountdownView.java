/*
 * Text view that holds countdown state for a CountdownTicker. startCountdown cancels any existing
 * ticker and starts a new one bound to this view, and stopCountdown cancels it and resets
 * currentTime to -1. The display settings (the format flags, prefix, suffix and timer type) and
 * the tick and finish listeners are kept in public fields and are not used elsewhere in this
 * class.
 */
package com.obdadex.roxs2.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obdadex.roxs2.utils.CountDownTimer;

public class CountdownView extends AppCompatTextView {
    /**
     * -1 means no countdown. startCountdown sets it to the caller's index, and stopCountdown puts
     * -1 back.
     */
    public int currentTime = -1;
    public boolean running;
    public TimerType timerType = TimerType.COUNT_TIMER;
    public CountdownTicker timer;
    public boolean format = true;
    public boolean formatSeconds = false;
    public String suffixText = "";
    public String prefixText = "";

    public OnTimerFinishListener finishListener;
    public OnTimerTickListener tickListener;

    public CountdownView(final Context context, final AttributeSet attr) {
        super(context, attr, 0);
    }

    /**
     * A non-positive value returns before any field changes, so a timer already running keeps
     * going. The value is multiplied by 1000 for the ticker, so startCountdown(i, 5) passes 5000.
     */
    public final void startCountdown(final int index, final long milliseconds) {
        if (milliseconds <= 0) return;
        currentTime = index;
        // The old ticker is cancelled before it is replaced, so two tickers never drive this view
        // at the same time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountdownTicker(this, milliseconds * 1000, CountDownTimer.Mode.NORMAL);
        timer.start();
        running = true;
    }

    public final void start(final int index, final long milliseconds) {
        startCountdown(index, milliseconds);
    }

    /**
     * The timer field is not cleared, so a later startCountdown cancels the old ticker again
     * before replacing it.
     */
    public final void stopCountdown() {
        running = false;
        currentTime = -1;
        if (timer != null) {
            timer.cancel();
        }
    }

    public final void stop() {
        stopCountdown();
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public TimerType getTimerType() {
        return timerType;
    }

    public void setFormat(boolean format) {
        this.format = format;
    }

    /**
     * Turning seconds-only formatting on also turns format off, but turning it off leaves format
     * unchanged.
     */
    public void setFormatSS(boolean formatSS) {
        this.formatSeconds = formatSS;
        if (formatSS) this.format = false;
    }

    public void setOnTimerFinish(final OnTimerFinishListener listener) {
        finishListener = listener;
    }

    public void setOnTimerTick(final OnTimerTickListener listener) {
        tickListener = listener;
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
    }

    public void setTimerType(TimerType type) {
        timerType = type;
    }

    public enum TimerType {COUNT_TIMER, COUNT_DOWN_TIMER}

    public interface OnTimerFinishListener {
        void onFinish();
    }

    public interface OnTimerTickListener {
        void onTick(int currentTime);
    }

    /**
     * These marker subinterfaces add no methods, so any implementation can be passed to
     * setOnTimerFinish or setOnTimerTick.
     */
    public interface CountdownFinishCallback extends OnTimerFinishListener {
    }

    public interface CountdownTickCallback extends OnTimerTickListener {
    }
}
