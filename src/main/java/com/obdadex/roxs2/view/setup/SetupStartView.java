/*
 * Shows a card for choosing how a run starts: from the app, by tap, after a countdown set on a
 * seek bar, by laser or by timer. The card folds down to a summary button. The choice is kept only
 * in the selected flags of the five option buttons. getCurrent turns those flags into a string
 * such as "From app", "By tap", "By tap/laser" or "Countdown_" plus seconds, and setCurrent,
 * through applySelection, maps such a string back onto the flags. type, set by setType, decides
 * which option buttons appear when the card opens, and picking an option without a countdown folds
 * the card at once.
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
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;
import setupui.StartSeekListener;


import app.layout2.SequenceViewHelper;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;

public class SetupStartView extends PromptLayout implements View.OnClickListener {
    public static final int DEFAULT = 0;
    public final ImageView closeButton;
    public final SetupButton summaryButton;
    public final SetupButton fromAppButton;
    public final SetupButton tapButton;
    public final SetupButton countdownButton;
    public final SetupButton laserButton;
    public final SetupButton timerButton;
    public final SeekBar countdownSeekBar;
    public final TextView countdownText;
    public final Group detailGroup;
    public final CardView cardView;
    public final Runnable foldRunnable = () -> collapse(this);
    /**
     * Read by setFold and getCurrent: 2 and 3 hide the countdown option, 4 hides tap and
     * countdown, 5 adds laser and timer, and 3 makes a tap choice read as "By tap/laser".
     */
    public int type;

    public SetupStartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_setup_start, this, true);
        closeButton = view.findViewById(R.id.csbv_close);
        expandClickArea(closeButton);
        summaryButton = view.findViewById(R.id.csbv_option);
        fromAppButton = view.findViewById(R.id.ssro_button_app);
        tapButton = view.findViewById(R.id.ssro_button_tap);
        countdownButton = view.findViewById(R.id.ssro_button_countdown);
        laserButton = view.findViewById(R.id.ssro_button_laser);
        timerButton = view.findViewById(R.id.ssro_button_timer);
        countdownSeekBar = view.findViewById(R.id.sirrt_seek_resttime);
        countdownText = view.findViewById(R.id.sirrt_text_resttime);
        detailGroup = view.findViewById(R.id.ssc_countdown_group);
        cardView = view.findViewById(R.id.sis_card_view);
        summaryButton.applySelected(true);
        summaryButton.setClickable(false);
        // Folding before the listeners are set works because setFold attaches the card listener
        // itself; with no button selected yet, updateSummary leaves the summary text as inflated.
        setFold(true);
        closeButton.setOnClickListener(this);
        fromAppButton.setOnClickListener(this);
        tapButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        laserButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        cardView.setOnClickListener(this);
        countdownSeekBar.setOnSeekBarChangeListener(new StartSeekListener(this, 1));
    }

    public static void collapse(SetupStartView setupStartView) {
        setupStartView.setFold(true);
    }

    private void setFold(boolean fold) {
        dismissed = fold;
        if (fold) {
            // Folding hides all five option buttons, so laser and timer stay hidden unless a type
            // 5 card is unfolded and shows them again.
            detailGroup.setVisibility(GONE);
            fromAppButton.setVisibility(GONE);
            tapButton.setVisibility(GONE);
            countdownButton.setVisibility(GONE);
            laserButton.setVisibility(GONE);
            timerButton.setVisibility(GONE);
            summaryButton.setVisibility(VISIBLE);
            cardView.setOnClickListener(this);
            updateSummary();
            removeCallbacks(foldRunnable);
        } else {
            // The countdown seek bar group shows only when countdown or timer is the chosen
            // option.
            detailGroup.setVisibility(!countdownButton.selected && !timerButton.selected ? GONE : VISIBLE);
            fromAppButton.setVisibility(VISIBLE);
            tapButton.setVisibility(VISIBLE);
            countdownButton.setVisibility(VISIBLE);
            // INVISIBLE keeps a hidden button's space in the layout, unlike GONE; for type 4, tap
            // and countdown keep their places empty and leave the from-app button alone in view.
            switch (type) {
                case 2:
                case 3:
                    countdownButton.setVisibility(INVISIBLE);
                    break;
                case 4:
                    tapButton.setVisibility(INVISIBLE);
                    countdownButton.setVisibility(INVISIBLE);
                    break;
                case 5:
                    laserButton.setVisibility(VISIBLE);
                    timerButton.setVisibility(VISIBLE);
                    break;
            }
            summaryButton.setVisibility(GONE);
        }
    }

    public final boolean hasLaserOrTimer() {
        return laserButton.selected || timerButton.selected;
    }

    public final void applySelection(String option, boolean syncSpotTimer) {
        // the laser and timer buttons only exist for type 5
        boolean hasLaserOrTimer = this.type == 5 && syncSpotTimer;
        // setCurrent passes false for syncSpotTimer, so there the tap strings select the tap
        // button and countdown strings select the countdown button; only type 5 with the flag set
        // selects laser or timer instead.
        switch (option) {
            case "From app":
                fromAppButton.applySelected(true);
                tapButton.applySelected(false);
                countdownButton.applySelected(false);
                laserButton.applySelected(false);
                timerButton.applySelected(false);
                break;
            case "By tap":
            // Both tap strings select the same button, matching getCurrent, which writes one of
            // them for either a tap or a laser choice.
            case "By tap/laser":
                fromAppButton.applySelected(false);
                if (hasLaserOrTimer) {
                    tapButton.applySelected(false);
                    laserButton.applySelected(true);
                } else {
                    tapButton.applySelected(true);
                    laserButton.applySelected(false);
                }
                countdownButton.applySelected(false);
                timerButton.applySelected(false);
                break;
            case "After 10s":
                fromAppButton.applySelected(false);
                tapButton.applySelected(false);
                if (hasLaserOrTimer) {
                    countdownButton.applySelected(false);
                    timerButton.applySelected(true);
                } else {
                    countdownButton.applySelected(true);
                    timerButton.applySelected(false);
                }
                laserButton.applySelected(false);
                // This sets progress 7, since the seek bar starts at 3.
                setCountdownValue(10);
                break;
            default:
                // Matches the "Countdown_" strings that getCurrent writes, and
                // RoxsUtils.parseCountdownSeconds reads the number after the prefix.
                if (option.startsWith("Countdown")) {
                    fromAppButton.applySelected(false);
                    tapButton.applySelected(false);
                    if (hasLaserOrTimer) {
                        countdownButton.applySelected(false);
                        timerButton.applySelected(true);
                    } else {
                        countdownButton.applySelected(true);
                        timerButton.applySelected(false);
                    }
                    laserButton.applySelected(false);
                    setCountdownValue(RoxsUtils.parseCountdownSeconds(option));
                } else {
                    // Any other string falls back to from app, the same default that getCurrent
                    // returns.
                    fromAppButton.applySelected(true);
                    tapButton.applySelected(false);
                    countdownButton.applySelected(false);
                    laserButton.applySelected(false);
                    timerButton.applySelected(false);
                }
                break;
        }
        // The summary is refreshed even when the card stays folded; an open card is then folded,
        // which refreshes it again.
        updateSummary();
        if (!dismissed) setFold(true);
    }

    public final void updateSummary() {
        // The first selected flag in this order decides the text, and with none selected the text
        // is left unchanged.
        if (fromAppButton.selected) {
            summaryButton.setText(fromAppButton.getText());
        } else if (tapButton.selected) {
            summaryButton.setText(tapButton.getText());
        } else if (countdownButton.selected) {
            // Only the countdown shows its number; the timer option shows its button text,
            // although getCurrent reports its seconds.
            summaryButton.setText(SequenceViewHelper.buildTitleWithUnit(getContext(), String.valueOf(getCountdownValue())));
        } else if (laserButton.selected) {
            summaryButton.setText(laserButton.getText());
        } else if (timerButton.selected) {
            summaryButton.setText(timerButton.getText());
        }
    }

    public String getCurrent() {
        if (fromAppButton.selected) {
            return "From app";
        }
        // Laser maps to the same string as tap, so reading it back with setCurrent selects the tap
        // button: a type 5 card with laser chosen reports "By tap", and setCurrent("By tap") then
        // turns on tap, not laser.
        if (tapButton.selected || laserButton.selected) {
            return type == 3 ? "By tap/laser" : "By tap";
        }
        if (countdownButton.selected || timerButton.selected) {
            // Countdown and timer share this form, so progress 7 gives "Countdown_10".
            return "Countdown_" + getCountdownValue();
        }
        return "From app";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.csbv_close) {
            showPromptDialog();
        } else if (id == R.id.ssro_button_app) {
            fromAppButton.applySelected(true);
            tapButton.applySelected(false);
            countdownButton.applySelected(false);
            laserButton.applySelected(false);
            timerButton.applySelected(false);
            detailGroup.setVisibility(GONE);
            // Options without a countdown hide its seek bar and fold the card at once.
            setFold(true);
        } else if (id == R.id.ssro_button_tap) {
            fromAppButton.applySelected(false);
            tapButton.applySelected(true);
            countdownButton.applySelected(false);
            laserButton.applySelected(false);
            timerButton.applySelected(false);
            detailGroup.setVisibility(GONE);
            setFold(true);
        } else if (id == R.id.ssro_button_countdown) {
            fromAppButton.applySelected(false);
            tapButton.applySelected(false);
            countdownButton.applySelected(true);
            laserButton.applySelected(false);
            timerButton.applySelected(false);
            // Countdown makes no setFold call, so the card stays open with the seek bar in view.
            detailGroup.setVisibility(VISIBLE);
        } else if (id == R.id.sis_card_view) {
            setFold(false);
            cardView.setOnClickListener(null);
            // setOnClickListener(null) leaves the card clickable, so clicking is turned off here;
            // folding sets the listener again, which makes the card clickable.
            cardView.setClickable(false);
        } else if (id == R.id.ssro_button_laser) {
            fromAppButton.applySelected(false);
            tapButton.applySelected(false);
            countdownButton.applySelected(false);
            laserButton.applySelected(true);
            timerButton.applySelected(false);
            detailGroup.setVisibility(GONE);
            setFold(true);
        } else if (id == R.id.ssro_button_timer) {
            fromAppButton.applySelected(false);
            tapButton.applySelected(false);
            countdownButton.applySelected(false);
            laserButton.applySelected(false);
            timerButton.applySelected(true);
            detailGroup.setVisibility(VISIBLE);
            // Calling setFold(false) on an open card runs its visibility rules again, so the
            // detail group stays visible now that timer is selected.
            setFold(false);
        }
    }

    public void setCurrent(String start) {
        applySelection(start, false);
    }

    public void setType(int type) {
        this.type = type;
        // Type 3 only relabels tap and skips the branch below. Laser and timer still stay hidden,
        // because folding hid them and only type 5 shows them again.
        if (type == 3) {
            tapButton.setText(R.string.start_by_tap_laser);
        } else if (type != 5) {
            laserButton.setVisibility(GONE);
            timerButton.setVisibility(GONE);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any queued fold so that it cannot run once the view is off the window.
        removeCallbacks(foldRunnable);
    }

    public void setCountdownValue(int value) {
        // the seek bar starts at a countdown of 3
        countdownSeekBar.setProgress(value - 3);
    }

    public int getCountdownValue() {
        // Inverse of setCountdownValue: progress 0 is 3 seconds and progress 7 is 10.
        return countdownSeekBar.getProgress() + 3;
    }
}
