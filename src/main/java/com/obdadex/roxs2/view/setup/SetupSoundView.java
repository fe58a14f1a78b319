/*
 * Shows a card with one option button for each value given to setData, and folds it down to a
 * summary button that carries the chosen option's label. The chosen value is held in status and
 * matched against each button's tag, which is its value string. getSelectedIndex turns that match
 * into a position shared by buttons and values, falling back to the first entry. Tapping the card
 * opens the options, and tapping an option selects it and folds the card. setData has to run
 * before setCurrent, getCurrent or any tap, since the lists and all click listeners are set up
 * there.
 */
package com.obdadex.roxs2.view.setup;

import app.settings.SettingLabels;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.CustomFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SetupSoundView extends PromptLayout implements View.OnClickListener {
    public final TextView titleText;
    public final ImageView closeButton;
    public final SetupButton summaryButton;
    public final CustomFlowLayout optionsLayout;
    public final Group optionsGroup;
    public final CardView cardView;
    /**
     * buttons.get(i) is the button built for values.get(i), since both lists are filled in the
     * same loop.
     */
    public ArrayList<SetupButton> buttons;
    public ArrayList<String> values;
    public String status;

    public SetupSoundView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_setup_sound, this, true);
        titleText = view.findViewById(R.id.csbv_title);
        closeButton = view.findViewById(R.id.csbv_close);
        expandClickArea(closeButton);
        summaryButton = view.findViewById(R.id.csbv_option);
        optionsLayout = view.findViewById(R.id.sis_layout_option);
        optionsGroup = view.findViewById(R.id.ca_detail_group);
        cardView = view.findViewById(R.id.sis_card_view);
        summaryButton.applySelected(true);
        summaryButton.setClickable(false);
    }

    private void setFold(boolean fold) {
        dismissed = fold;
        Group detail = optionsGroup;
        SetupButton summary = summaryButton;
        if (fold) {
            detail.setVisibility(GONE);
            summary.setVisibility(VISIBLE);
            cardView.setOnClickListener(this);
            // The summary copies the text of the selected button, which is the label SettingLabels
            // gave its value.
            summary.setText(buttons.get(getSelectedIndex()).getText());
        } else {
            detail.setVisibility(VISIBLE);
            summary.setVisibility(GONE);
        }
    }

    private void setStatus(String status) {
        this.status = status;
        for (SetupButton button: buttons) {
            // A status that matches no tag leaves every button unselected.
            button.applySelected(((String) button.getTag()).equals(status));
        }
    }

    private int getSelectedIndex() {
        for (int i = 0; i < buttons.size(); i++) {
            if (((String) buttons.get(i).getTag()).equals(status)) {
                return i;
            }
        }
        return 0;
    }

    public String getCurrent() {
        return values.get(getSelectedIndex());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.csbv_close) {
            showPromptDialog();
        } else if (id == R.id.sis_card_view) {
            setFold(false);
        } else {
            setStatus((String) view.getTag());
            setFold(true);
        }
    }

    public void setCurrent(String current) {
        int index = values.indexOf(current);
        // An unknown value falls back to the first entry, so status is set to one of the values.
        if (index < 0) index = 0;
        setStatus(values.get(index));
        CharSequence text = buttons.get(getSelectedIndex()).getText();
        // The text is set here because a folded card skips the setFold call below and would
        // otherwise keep its old text.
        summaryButton.setText(text);
        if (!dismissed) setFold(true);
    }

    public void setTitle(int title) {
        titleText.setText(title);
    }

    public void setTitleTextSize(float size) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setData(List<String> data) {
        // This is a copy, so later changes to the caller's list are not seen here.
        values = new ArrayList(data);
        buttons = new ArrayList<>();

        SettingLabels labels = SettingLabels.getInstance();

        for (String value: values) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.widget_setup_sound_option, null);
            SetupButton button = view.findViewById(R.id.ssov_button);
            button.setText(labels.getLabel(value));
            button.setTag(value);
            // Views are appended to optionsLayout while buttons is replaced, so a second call adds
            // a second set of options to the layout.
            optionsLayout.addView(view);
            buttons.add(button);
        }
        // Listeners are attached here and not in the constructor, so taps before setData do
        // nothing.
        closeButton.setOnClickListener(this);
        cardView.setOnClickListener(this);
        for (SetupButton button : buttons) {
            button.setOnClickListener(this);
        }
    }

    public void setOnChangeValueListener(ValueChangeListener listener) {
    }

    public interface ValueChangeListener {
    }
}
