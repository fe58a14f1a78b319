/*
 * Lets the user choose a number of trials counted per round or per level, in a card that folds to
 * a summary and unfolds to show two choice buttons and their number wheels. A value starting with
 * "TrialsLevel" selects levels and anything else selects rounds. setCurrent sets the button and
 * wheel from the value, and getCurrent rebuilds it from the selected button's wheel. Scrolling a
 * wheel cancels the pending fold and each settled selection re-posts foldRunnable, so the card
 * folds itself three seconds after the last selection.
 */
package com.obdadex.roxs2.view.setup;

import app.task2.StringBuilderHelper;

import app.wheel.WheelChangeListener;

import com.obdadex.roxs2.view.wheel.view.WheelView;


import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.SWheelView;

import wheeladapter.ContextNumericWheelAdapter;

import app.ui.CommonUtils;

import logging.CodeLogger;

public class SetupTrialsView extends PromptLayout implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;

    public final CardView cardView;
    public final SetupButton summaryButton;
    public final ImageView arrowIcon;

    public final SetupButton roundsButton;
    public final SetupButton levelsButton;
    public final SWheelView roundWheel;
    public final SWheelView levelWheel;

    public final Group wheelsGroup;

    /**
     * Posted by wheelListener after a selection; setFold(true) and onDetachedFromWindow remove it.
     */
    public final Runnable foldRunnable = () -> collapse(this);

    public SetupTrialsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View inflated = LayoutInflater.from(context).inflate(R.layout.layout_setup_trials, this, true);

        cardView = inflated.findViewById(R.id.card_view);
        TextView titleView = inflated.findViewById(R.id.title);
        summaryButton = inflated.findViewById(R.id.summary);
        arrowIcon = inflated.findViewById(R.id.arrow_icon);
        roundsButton = inflated.findViewById(R.id.rounds);
        levelsButton = inflated.findViewById(R.id.levels);
        roundWheel = inflated.findViewById(R.id.wheel);
        levelWheel = inflated.findViewById(R.id.wheel2);
        wheelsGroup = inflated.findViewById(R.id.wheels);

        expandClickArea(arrowIcon);

        summaryButton.applySelected(true);
        summaryButton.setClickable(false);

        roundWheel.setAdapter(new ContextNumericWheelAdapter(getContext(), 99));
        levelWheel.setAdapter(new ContextNumericWheelAdapter(getContext(), 99));
        roundWheel.setItemsVisibleCount(3);
        levelWheel.setItemsVisibleCount(3);

        // Both wheels start at index 1, which getCurrent reports until a wheel is moved.
        setPerRound(1);
        setPerLevel(1);

        arrowIcon.setOnClickListener(this);
        cardView.setOnClickListener(this);

        roundsButton.setOnClickListener(this);
        levelsButton.setOnClickListener(this);
        // wheelListener is declared below, but field initializers run before the constructor body,
        // so it is already set here.
        roundWheel.setOnWheelChangeListener(wheelListener);
        levelWheel.setOnWheelChangeListener(wheelListener);
    }

    /**
     * A scroll holds off the fold; a settled wheel folds the card 3 s later.
     */
    public final WheelChangeListener wheelListener = new WheelChangeListener() {
        @Override
        public void onScrollStarted(WheelView view) {
            // A new scroll cancels a fold queued by an earlier selection, so the card stays open
            // while the user scrolls.
            removeCallbacks(foldRunnable);
        }

        @Override
        public void onItemSelected(int position) {
            // Removing before posting keeps a single fold queued, so each selection restarts the
            // 3000 ms countdown.
            removeCallbacks(foldRunnable);
            postDelayed(foldRunnable, 3000L);
        }
    };

    // Collapses the given view back to its summary.
    public static void collapse(SetupTrialsView view) {
        view.setFold(true);
    }

    /**
     * true hides the group and both wheels, shows the summary and re-attaches the card listener
     * that onClick removed; false shows the group and only the wheel whose choice is selected.
     */
    private void setFold(boolean hidden) {
        dismissed = hidden;
        if (dismissed) {
            wheelsGroup.setVisibility(View.GONE);
            roundWheel.setVisibility(View.GONE);
            levelWheel.setVisibility(View.GONE);
            summaryButton.setVisibility(View.VISIBLE);

            cardView.setOnClickListener(this);

            // Folding refreshes the summary and drops any queued fold, since the fold has now
            // happened.
            updateSummary();
            removeCallbacks(foldRunnable);
        } else {
            wheelsGroup.setVisibility(View.VISIBLE);
            roundWheel.setVisibility(roundsButton.selected ? View.VISIBLE : View.GONE);
            levelWheel.setVisibility(levelsButton.selected ? View.VISIBLE : View.GONE);
            summaryButton.setVisibility(View.GONE);
        }
    }

    public final void updateSummary() {
        String currentStr = getCurrent();
        Context appContext = getContext();
        // The count is read back from getCurrent's string, so the summary and the reported value
        // share one source.
        int currentNum = CommonUtils.parseSuffixNumber(currentStr);
        String currentNumStr;
        // A count of 0 is shown as the "infinite" label.
        if (currentNum == 0) {
            currentNumStr = appContext.getString(R.string.txt_infinite);
        } else {
            currentNumStr = String.valueOf(currentNum);
        }
        // A levels value whose count is 0 shows the infinite label joined by "/" to the levels
        // label; any string not starting with "TrialsLevel" uses the rounds label.
        String summaryPrefix = currentStr.startsWith("TrialsLevel") ?
                CodeLogger.join(currentNumStr, "/", appContext.getString(R.string.txt_levels)) :
                CodeLogger.join(currentNumStr, "/", appContext.getString(R.string.txt_rounds));
        summaryButton.setText(summaryPrefix);
    }

    public String getCurrent() {
        if (roundsButton.selected){
            return StringBuilderHelper.concat(getPerRound(), "TrialsRound_");
        } else if (levelsButton.selected) {
            return StringBuilderHelper.concat(getPerLevel(),"TrialsLevel_");
        } else {
            return "TrialsRound_1";
        }
    }

    @Override
    public void onClick(View view) {
        // Rounds and levels only swap the visible wheel; the card stays open, and the summary is
        // updated when the fold runs.
        switch (view.getId()) {
            case R.id.arrow_icon:
                this.showPromptDialog();
                break;
            case R.id.rounds:
                roundsButton.applySelected(true);
                levelsButton.applySelected(false);
                roundWheel.setVisibility(View.VISIBLE);
                levelWheel.setVisibility(View.GONE);
                break;
            case R.id.levels:
                roundsButton.applySelected(false);
                levelsButton.applySelected(true);
                roundWheel.setVisibility(View.GONE);
                levelWheel.setVisibility(View.VISIBLE);
                break;
            // Expands, then removes the card listener and clickability so taps inside the open
            // card don't return here; setFold(true) restores both.
            case R.id.card_view:
                setFold(false);
                cardView.setOnClickListener(null);
                cardView.setClickable(false);
                break;
        }
    }

    public void setCurrent(String value) {
        // Any value not starting with "TrialsLevel" selects rounds, and the number
        // CommonUtils.parseSuffixNumber reads from it becomes the wheel index.
        if (!value.startsWith("TrialsLevel")) {
            roundsButton.applySelected(true);
            levelsButton.applySelected(false);
            setPerRound(CommonUtils.parseSuffixNumber(value));
        } else {
            roundsButton.applySelected(false);
            levelsButton.applySelected(true);
            setPerLevel(CommonUtils.parseSuffixNumber(value));
        }
        // Refreshed even when the card is already folded, since setFold is then skipped.
        updateSummary();
        if (!dismissed) {
            setFold(true);
        }
    }

    /**
     * Returns the wheel index, which setCurrent writes back from the parsed number, so values
     * round-trip through the index.
     */
    private int getPerLevel() {
        return levelWheel.getCurrentItem();
    }

    private int getPerRound() {
        return roundWheel.getCurrentItem();
    }

    private void setPerLevel(int overallIndex) {
        levelWheel.setCurrentItem(overallIndex);
    }

    private void setPerRound(int currentIndex) {
        roundWheel.setCurrentItem(currentIndex);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a queued fold so it cannot run on a detached view.
        removeCallbacks(foldRunnable);
    }
}
