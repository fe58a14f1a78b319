/*
 * Shows a card for picking a round count on a wheel and a rest time on a seek bar, and folds it
 * down to one summary button built from both values. Tapping the folded card opens the detail
 * group, and the card takes no clicks until it folds again. Picking a wheel item queues a fold
 * three seconds later through the shared foldRunnable, and starting a scroll cancels it. Folding
 * and leaving the window also drop the queued fold, and each setter refreshes the summary and
 * folds an open card.
 */
package com.obdadex.roxs2.view.setup;


import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;
import setupui.MultiSeekListener;

import app.wheel.WheelChangeListener;
import com.obdadex.roxs2.view.wheel.view.WheelView;

import app.layout2.SequenceViewHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.WheelRounds;

public class SetupRoundsRestTimeView extends PromptLayout implements View.OnClickListener {
    public static final int DEFAULT = 0;
    public final CardView cardView;
    public final SetupButton summaryButton;
    public final ImageView closeButton;
    public final WheelRounds roundWheel;
    public final TextView restTimeText;
    public final SeekBar restTimeSeekBar;
    public final Group detailGroup;
    /**
     * One shared instance, so removeCallbacks can match and cancel exactly what postDelayed
     * queued.
     */
    public final Runnable foldRunnable = () -> collapse(this);

    public SetupRoundsRestTimeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_setup_rounds_resttime, this, true);
        cardView = view.findViewById(R.id.sis_card_view);
        ConstraintLayout detail = view.findViewById(R.id.ca_card_detail);
        TextView title = view.findViewById(R.id.csbv_title);
        summaryButton = view.findViewById(R.id.csbv_option);
        closeButton = view.findViewById(R.id.csbv_close);
        roundWheel = view.findViewById(R.id.sirrt_wheel_round);
        TextView roundText = view.findViewById(R.id.sirrt_text_round);
        restTimeSeekBar = view.findViewById(R.id.sirrt_seek_resttime);
        restTimeText = view.findViewById(R.id.sirrt_text_resttime);
        detailGroup = view.findViewById(R.id.ca_detail_group);
        summaryButton.applySelected(true);
        // The summary button is not clickable, so a tap on it is handled by the card's click
        // listener.
        summaryButton.setClickable(false);
        expandClickArea(closeButton);
        cardView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // wheelListener has a field initializer, and field initializers run before this
        // constructor body, so it is already set here even though it is declared below.
        roundWheel.setOnRoundSelectedListener(wheelListener);
        restTimeSeekBar.setOnSeekBarChangeListener(new MultiSeekListener(this, 1));
        // Starts folded, which also fills the summary text from the wheel's and seek bar's
        // starting values.
        setFold(true);
    }

    /**
     * A scroll holds off the fold; a settled wheel folds the card 3 s later.
     */
    public final WheelChangeListener wheelListener = new WheelChangeListener() {
        @Override
        public void onScrollStarted(WheelView view) {
            removeCallbacks(foldRunnable);
        }

        @Override
        public void onItemSelected(int position) {
            // Removing first keeps at most one fold queued, so each new selection restarts the
            // three-second wait.
            removeCallbacks(foldRunnable);
            postDelayed(foldRunnable, 3000L);
        }
    };

    public static void collapse(SetupRoundsRestTimeView setupRoundsRestTimeView) {
        setupRoundsRestTimeView.setFold(true);
    }

    private void setFold(boolean fold) {
        // dismissed holds the folded state, and the setters read it to decide whether to fold.
        dismissed = fold;
        if (fold) {
            detailGroup.setVisibility(GONE);
            summaryButton.setVisibility(VISIBLE);
            // Sets again the card listener that onClick removed when the card was opened.
            cardView.setOnClickListener(this);
            summaryButton.setText(SequenceViewHelper.formatFraction(getContext(), getCurrentRound(), getCurrentRestTime()));
            removeCallbacks(foldRunnable);
        } else {
            detailGroup.setVisibility(VISIBLE);
            summaryButton.setVisibility(GONE);
        }
    }

    public void setCurrentRound(int round) {
        roundWheel.setRound(round);
        summaryButton.setText(SequenceViewHelper.formatFraction(getContext(), getCurrentRound(), getCurrentRestTime()));
        // An open card is folded after a change made in code; a folded card only needs the new
        // summary text set above.
        if (!dismissed) setFold(true);
    }

    public void setCurrentRestTime(int value) {
        // the seek bar starts at a rest time of 5
        restTimeSeekBar.setProgress(value - 5);
        summaryButton.setText(SequenceViewHelper.formatFraction(getContext(), getCurrentRound(), getCurrentRestTime()));
        if (!dismissed) setFold(true);
    }

    public int getCurrentRound() {
        return roundWheel.getRound();
    }

    public int getCurrentRestTime() {
        // Inverse of setCurrentRestTime: progress 0 reads as 5 and progress 25 as 30. A value
        // below 5, such as 3, asks for progress -2, which the SeekBar clamps into its range.
        return restTimeSeekBar.getProgress() + 5;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.csbv_close) {
            showPromptDialog();
        } else if (id == R.id.sis_card_view) {
            setFold(false);
            // setOnClickListener(null) leaves the card clickable, so clicking is turned off here;
            // setFold(true) makes it clickable again by setting the listener.
            cardView.setOnClickListener(null);
            cardView.setClickable(false);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a queued fold so that it does not run after the view has left the window.
        removeCallbacks(foldRunnable);
    }
}
