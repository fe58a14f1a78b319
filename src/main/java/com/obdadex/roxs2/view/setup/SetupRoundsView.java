/*
 * Shows a card with a round wheel and a range slider whose selected minimum and maximum form the
 * rest time, which callers pass in and read as a "min~max" string. The card has no fold state. The
 * close button opens the prompt dialog, and slider changes go to a RoundsRangeListener bound to
 * this view.
 */
package com.obdadex.roxs2.view.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import setupui.PromptLayout;
import setupui.RoundsRangeListener;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.adapter.WheelRounds;
import com.obdadex.roxs2.view.xui.XRangeSlider;

public class SetupRoundsView extends PromptLayout implements View.OnClickListener {
    public final ImageView closeButton;
    public final XRangeSlider restTimeSlider;
    public final TextView minText;
    public final TextView maxText;
    public final WheelRounds roundWheel;

    public SetupRoundsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_setup_rounds, this, true);
        closeButton = view.findViewById(R.id.csbv_close);
        expandClickArea(closeButton);
        restTimeSlider = view.findViewById(R.id.sir_slider_resttime);
        minText = view.findViewById(R.id.sir_text_min);
        maxText = view.findViewById(R.id.sir_text_max);
        roundWheel = view.findViewById(R.id.sirrt_wheel_round);
        closeButton.setOnClickListener(this);
        restTimeSlider.setOnRangeSliderListener(new RoundsRangeListener(this));
    }

    public void setCurrentRound(int round) {
        roundWheel.setRound(round);
    }

    public String getCurrentRestTime() {
        // For a selected range of 10 to 60 this returns "10~60", the same form setCurrentRestTime
        // reads.
        return restTimeSlider.getSelectedMin() + "~" + restTimeSlider.getSelectedMax();
    }

    public int getCurrentRound() {
        return roundWheel.getRound();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.csbv_close) {
            showPromptDialog();
        }
    }

    public void setCurrentRestTime(String value) {
        // value has the form "min~max"; the minimum is clamped to 5..120
        String[] parts = value.split("~");
        int min = CompetitionValidator.parseIntOrDefault(0, parts[0]);
        int max = CompetitionValidator.parseIntOrDefault(0, parts[1]);
        // Only the minimum is clamped, so "3~60" selects 5 to 60 and "150~200" selects 120 to 200;
        // the maximum passes through unchanged.
        if (min <= 120) {
            if (min < 5) min = 5;
        } else min = 120;
        restTimeSlider.setSelectedRange(min, max);
    }
}
