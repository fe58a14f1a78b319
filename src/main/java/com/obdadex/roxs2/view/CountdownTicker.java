/*
 * Drives a CountdownView from a timer that ticks once a second, writing the view's currentTime and
 * text on each tick and zeroing them at the end. In count-up mode the stored value rises by one
 * per tick and the remaining milliseconds are ignored. In count-down mode it becomes the whole
 * seconds left. The text is always prefixText, then the value, then suffixText, with the value
 * passed through a lap-time or minutes:seconds formatter when the view's flags ask for it.
 */
package com.obdadex.roxs2.view;

import app.util3.TimeFormats;

import com.obdadex.roxs2.utils.CountDownTimer;

public final class CountdownTicker extends CountDownTimer {
    public final CountdownView view;

    @Override
    public final void onFinish() {
        CountdownView countdownView = this.view;
        // running and currentTime are cleared in every mode, but the zero text and finishListener
        // apply only to count-down timers.
        countdownView.running = false;
        countdownView.currentTime = 0;
        if (CountdownView.TimerType.COUNT_DOWN_TIMER == countdownView.timerType) {
            if (countdownView.format) {
                // format shows a formatted zero; otherwise a bare "0" is shown, even when
                // formatSeconds is set.
                countdownView.setText(countdownView.prefixText + TimeFormats.formatLapTime(0L) + countdownView.suffixText);
            } else {
                countdownView.setText(countdownView.prefixText + "0" + countdownView.suffixText);
            }
            countdownView.finishListener.onFinish();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        CountdownView.TimerType timerType = CountdownView.TimerType.COUNT_TIMER;
        CountdownView countdownView = this.view;
        CountdownView.TimerType currentType = countdownView.timerType;
        int currentTime = countdownView.currentTime;
        if (timerType == currentType) {
            countdownView.currentTime = currentTime + 1;
        } else if (CountdownView.TimerType.COUNT_DOWN_TIMER == currentType) {
            // Integer division truncates, so 4999 ms left shows 4 and 999 ms left shows 0.
            countdownView.currentTime = (int) (millisUntilFinished / 1000);
        }
        if (countdownView.format) {
            // currentTime holds seconds, so it is scaled to milliseconds for formatLapTime; format
            // takes priority over formatSeconds.
            countdownView.setText(countdownView.prefixText + TimeFormats.formatLapTime(countdownView.currentTime * 1000L) + countdownView.suffixText);
        } else if (countdownView.formatSeconds) {
            countdownView.setText(countdownView.prefixText + TimeFormats.formatMinutesSeconds(countdownView.currentTime) + countdownView.suffixText);
        } else {
            countdownView.setText(countdownView.prefixText + countdownView.currentTime + countdownView.suffixText);
        }
        // The tick listener is optional and gets the value just stored, after the text is updated.
        CountdownView.OnTimerTickListener onTimerTickListener = countdownView.tickListener;
        if (onTimerTickListener != null) {
            onTimerTickListener.onTick(countdownView.currentTime);
        }
    }

    public CountdownTicker(CountdownView countdownView, long millisInFuture, CountDownTimer.Mode mode) {
        // The interval is fixed at 1000 ms, which is what makes the count-up increment of one
        // equal one second.
        super(millisInFuture, 1000L, mode);
        this.view = countdownView;
    }
}
