/*
 * Lets the user pick a timeout as none, a fixed time or a random from-to range, in a card that
 * folds to a summary button and unfolds to show the choice buttons and time wheels. The value
 * travels as a string: "0" for none, one number for fixed, "from~to" for random. applyValue turns
 * that string into a button selection and wheel positions, and getCurrent rebuilds the string from
 * them. setFold switches between the two states using the inherited dismissed flag, and
 * notifyChanged reports getCurrent to the registered ValueChangeCallback.
 */
package com.obdadex.roxs2.view.setup;


import app.support.ObjectWrapper;

import app.callbacks.ValueChangeCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.WheelTimeSecond;
import com.obdadex.roxs2.view.wheel.adapter.WheelTimeSecondRandom;

import app.layout2.SequenceViewHelper;

public class SetupTimeoutView extends PromptLayout implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    public final CardView cardView;
    public final SetupButton summaryButton;
    public final ImageView arrowIcon;
    public final TextView titleView;

    public final SetupButton noneButton;
    public final SetupButton fixedButton;
    public final SetupButton randomButton;
    public final WheelTimeSecond fixedWheel;
    public final WheelTimeSecondRandom randomWheel;

    public final Group fixedGroup;
    public final Group randomGroup;
    public final Group summaryGroup;

    public ValueChangeCallback changeListener;

    /**
     * Folds this view; setFold(true) and onDetachedFromWindow drop any queued post of it.
     */
    public final Runnable foldRunnable = () -> collapse(this);

    public SetupTimeoutView(
            Context context,
            AttributeSet attrs
    ) {
        super(context, attrs, 0);

        View root = LayoutInflater.from(context).inflate(R.layout.layout_setup_timeout, this, true);
        titleView = root.findViewById(R.id.title);
        cardView = root.findViewById(R.id.card_view);
        summaryButton = root.findViewById(R.id.summary);
        arrowIcon = root.findViewById(R.id.arrow_icon);

        expandClickArea(arrowIcon);

        noneButton = root.findViewById(R.id.none);
        fixedButton = root.findViewById(R.id.fixed_time);
        randomButton = root.findViewById(R.id.random_time);
        fixedWheel = root.findViewById(R.id.wheel);
        randomWheel = root.findViewById(R.id.wheel_random);
        fixedGroup = root.findViewById(R.id.fixed_group);
        randomGroup = root.findViewById(R.id.random_group);
        summaryGroup = root.findViewById(R.id.summary_group);

        // The summary button is display only: it is shown selected and is not clickable itself.
        summaryButton.applySelected(true);
        summaryButton.setClickable(false);

        // The fixed range is 0.5 to 999.9, starting at 5.0, which is the time reported if fixed is
        // chosen without scrolling.
        fixedWheel.setRange(0.5, 999.9);
        fixedWheel.setTime(5.0);

        // Random starts at 2.0 to 6.0, which getRandomTime reports as that from~to pair.
        randomWheel.setRanges(0.5, 0.6);
        randomWheel.fromWheel.setTime(2.0);
        randomWheel.toWheel.setTime(6.0);

        arrowIcon.setOnClickListener(this);
        cardView.setOnClickListener(this);
        noneButton.setOnClickListener(this);
        fixedButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        fixedWheel.setOnWheelChangeListener(new ObjectWrapper(this));
        randomWheel.setOnWheelChangeListener(new ObjectWrapper(this));
    }

    // Collapses the given view back to its summary.
    public static void collapse(SetupTimeoutView view) {
        view.setFold(true);
    }

    private String getFixedTime() {
        return String.valueOf(fixedWheel.getTime());
    }

    // Random range is encoded as "from~to".
    private String getRandomTime() {
        return randomWheel.getFromTime() + "~" + randomWheel.getToTime();
    }

    private void setFixedTime(double time) {
        fixedWheel.setTime(time);
    }

    /**
     * Reads the field once so the null check and the call see the same listener; with no listener
     * set, nothing is reported.
     */
    public final void notifyChanged() {
        ValueChangeCallback listener = changeListener;
        if (listener != null) {
            listener.onValueChanged(getCurrent());
        }
    }

    // "0" means none, "from~to" a random range, any other number a fixed time.
    public final void applyValue(String inputVal, boolean needCall) {
        // Splits on a literal tilde; Java drops trailing empty parts, so "2~" yields one part and
        // takes the number branch, while "2~6" selects random with from 2 and to 6.
        String[] split = inputVal.split("~");
        if (split.length == 2) {
            noneButton.applySelected(false);
            fixedButton.applySelected(false);
            randomButton.applySelected(true);
            double fromVal = CompetitionValidator.parseNumber(split[0]);
            double toVal = CompetitionValidator.parseNumber(split[1]);
            randomWheel.fromWheel.setTime(fromVal);
            randomWheel.toWheel.setTime(toVal);
        } else {
            // Values with three or more parts also land here as one number; the exact compare with
            // 0 makes "0" and "0.0" select none, while "5" selects fixed and moves its wheel to 5.
            double val = CompetitionValidator.parseNumber(inputVal);
            if (val == 0) {
                noneButton.applySelected(true);
                fixedButton.applySelected(false);
                randomButton.applySelected(false);
            } else {
                noneButton.applySelected(false);
                fixedButton.applySelected(true);
                randomButton.applySelected(false);
                setFixedTime(val);
            }
        }
        // Refreshed here as well because setFold, which also refreshes it, is skipped when the
        // card is already folded.
        updateSummary();
        if (!dismissed) {
            setFold(true);
        }
        // needCall false restores a value without firing changeListener; setCurrent passes true.
        if (needCall) {
            notifyChanged();
        }
    }

    /**
     * true shows only the summary button and re-attaches the card listener that onClick's
     * card_view branch removed; false shows the summary group plus only the wheel group whose
     * choice is selected.
     */
    private void setFold(boolean hidden) {
        dismissed = hidden;
        if (dismissed) {
            fixedGroup.setVisibility(View.GONE);
            randomGroup.setVisibility(View.GONE);
            summaryGroup.setVisibility(View.GONE);
            summaryButton.setVisibility(View.VISIBLE);

            cardView.setOnClickListener(this);

            updateSummary();
            removeCallbacks(foldRunnable);
        } else {
            fixedGroup.setVisibility(fixedButton.selected ? View.VISIBLE : View.GONE);
            randomGroup.setVisibility(randomButton.selected ? View.VISIBLE : View.GONE);
            summaryGroup.setVisibility(View.VISIBLE);
            summaryButton.setVisibility(View.GONE);
        }
    }

    public final void updateSummary() {
        // Uses the same check order as getCurrent; with no choice selected, the text is left as it
        // was.
        if (noneButton.selected) {
            summaryButton.setText(R.string.txt_none);
        } else if (fixedButton.selected) {
            summaryButton.setText(SequenceViewHelper.formatValueOrDefault(R.string.txt_none, this.getContext(), this.getFixedTime()));
        } else if (randomButton.selected) {
            summaryButton.setText(SequenceViewHelper.formatValueOrDefault(R.string.txt_none, this.getContext(), this.getRandomTime()));
        }
    }

    /**
     * Falls back to "0" when no choice is selected, so it never returns null.
     */
    public String getCurrent() {
        if (noneButton.selected) {
            return "0";
        } else if (fixedButton.selected) {
            return getFixedTime();
        } else if (randomButton.selected) {
            return getRandomTime();
        } else {
            return "0";
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only none folds at once; fixed and random stay open with their wheel group shown so a
        // time can be set, and all three report through notifyChanged.
        if (id == R.id.arrow_icon) {
            this.showPromptDialog();
        } else if (id == R.id.none) {
            noneButton.applySelected(true);
            fixedButton.applySelected(false);
            randomButton.applySelected(false);
            fixedGroup.setVisibility(View.GONE);
            randomGroup.setVisibility(View.GONE);
            setFold(true);
            notifyChanged();
        } else if (id == R.id.fixed_time) {
            noneButton.applySelected(false);
            fixedButton.applySelected(true);
            randomButton.applySelected(false);
            fixedGroup.setVisibility(View.VISIBLE);
            randomGroup.setVisibility(View.GONE);
            notifyChanged();
        } else if (id == R.id.random_time) {
            noneButton.applySelected(false);
            fixedButton.applySelected(false);
            randomButton.applySelected(true);
            fixedGroup.setVisibility(View.GONE);
            randomGroup.setVisibility(View.VISIBLE);
            notifyChanged();
        } else if (id == R.id.card_view) {
            // Expands, then removes the card listener and clickability so taps inside the open
            // card don't come back here; setFold(true) restores both.
            setFold(false);
            cardView.setOnClickListener(null);
            cardView.setClickable(false);
        }
    }

    public void setCurrent(String value) {
        applyValue(value, true);
    }

    public void setOnChangeStringListener(ValueChangeCallback listener) {
        changeListener = listener;
    }

    /**
     * Unlike setOnChangeStringListener, sends the current value to the new listener at once.
     */
    public void setOnChangeStringListener2(ValueChangeCallback listener) {
        changeListener = listener;
        notifyChanged();
    }

    public void setTitleText(int res) {
        titleView.setText(res);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a queued fold so it cannot run on a detached view.
        removeCallbacks(foldRunnable);
    }
}
