/*
 * Shows a card of preset sensitivity options and folds it down to a summary button with the chosen
 * preset's label. The preset names come from TapSensitivityPresets in the constructor, and the
 * option buttons are SuperButton children of the inflated layout. The two lists are paired by
 * position, so value i belongs to button i. The selected button is marked by a Boolean tag and by
 * swapped text and fill colors, and getSelectedIndex reads the tag back, defaulting to position 1.
 * Option taps, setCurrent and registering a listener each pass the current value to the
 * ChangeListener when one is set.
 */
package com.obdadex.roxs2.view.setup;

import app.settings.SettingLabels;
import app.settings.TapSensitivityPresets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.allen.library.SuperButton;

import java.util.ArrayList;

import com.allen.library.helper.ShapeBuilder;

import app.color.ColorResolver;

import setupui.PromptLayout;

import com.obdadex.roxs2.R;

public class SetupTapSensitivityView extends PromptLayout implements View.OnClickListener {
    public final SettingLabels formatter;
    public final ImageView closeButton;
    public final SetupButton summaryButton;
    public final ConstraintLayout optionsLayout;
    /**
     * Raw list of SuperButton, cast where it is read.
     */
    public final ArrayList optionButtons;
    public final Group detailGroup;
    public final CardView cardView;
    public final ArrayList<String> values = new ArrayList<>();
    public ChangeListener listener;

    public SetupTapSensitivityView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // values is filled before the buttons are collected; getCurrent and setCurrent rely on
        // both lists having the same order and enough entries.
        TapSensitivityPresets.getInstance().addPresetNames(values);
        formatter = SettingLabels.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_setup_tap_sensitivity, this, true);
        closeButton = view.findViewById(R.id.csbv_close);
        expandClickArea(closeButton);
        summaryButton = view.findViewById(R.id.csbv_option);
        optionsLayout = view.findViewById(R.id.ca_card_detail);
        detailGroup = view.findViewById(R.id.ca_detail_group);
        cardView = view.findViewById(R.id.sis_card_view);
        summaryButton.applySelected(true);
        summaryButton.setClickable(false);
        optionButtons = new ArrayList<>();

        // the option buttons follow the first three children of the layout
        int childCount = optionsLayout.getChildCount();
        // Children at positions 0 to 2 are skipped, and children that are not SuperButtons are
        // left out without taking a position.
        for (int i = 3; i < childCount; i++) {
            View child = optionsLayout.getChildAt(i);
            if (child instanceof SuperButton) {
                SuperButton superButton = (SuperButton) child;
                optionButtons.add(superButton);
            }
        }
        closeButton.setOnClickListener(this);
        cardView.setOnClickListener(this);
        for (SuperButton superButton: (ArrayList<SuperButton>) optionButtons) {
            superButton.setOnClickListener(this);
        }
    }

    private void setFold(boolean fold) {
        dismissed = fold;
        if (fold) {
            detailGroup.setVisibility(GONE);
            summaryButton.setVisibility(VISIBLE);
            cardView.setOnClickListener(this);
            String current = getCurrent();
            summaryButton.setText(formatter.getLabel(current));
        } else {
            detailGroup.setVisibility(VISIBLE);
            summaryButton.setVisibility(GONE);
        }
    }

    private void setStatus(int id) {
        for (SuperButton button : (ArrayList<SuperButton>) optionButtons) {
            // The selected button gets black text on a colorPrimary fill and the others get the
            // reverse; the Boolean tag is what getSelectedIndex reads, while the colors only show
            // it.
            if (button.getId() == id) {
                button.setTag(true);
                button.setTextColor(ColorResolver.resolveColor(getContext(), R.color.black));
                int color = ColorResolver.resolveColor(getContext(), R.color.colorPrimary);
                ShapeBuilder shapeBuilder = button.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(color);
                shapeBuilder.into(button);
            } else {
                button.setTag(false);
                button.setTextColor(ColorResolver.resolveColor(getContext(), R.color.colorPrimary));
                int color = ColorResolver.resolveColor(getContext(), R.color.black);
                ShapeBuilder shapeBuilder = button.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(color);
                shapeBuilder.into(button);
            }
        }
    }

    private int getSelectedIndex() {
        for (int i = 0; i < optionButtons.size(); i++) {
            SuperButton optionButton = (SuperButton) optionButtons.get(i);
            // Tags are null until setStatus runs, so a new view has no match and falls to the
            // default below.
            if (optionButton.getTag() != null && (Boolean) optionButton.getTag()) {
                return i;
            }
        }
        // With nothing selected, getCurrent reports the second preset.
        return 1;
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
            // The card keeps its click listener while open, so another tap on it only unfolds it
            // again.
            setFold(false);
        } else {
            // Any other clicked view is an option button, chosen by its view id, and the listener
            // hears of it after the card has folded.
            setStatus(id);
            setFold(true);
            if (listener != null) {
                listener.onValueChanged(getCurrent());
            }
        }
    }

    public void setCurrent(String current) {
        int index = values.indexOf(current);
        // An unknown value picks position 1, the same default that getSelectedIndex uses.
        if (index < 0) index = 1;
        setStatus(((SuperButton) optionButtons.get(index)).getId());
        String current2 = getCurrent();
        summaryButton.setText(formatter.getLabel(current2));
        if (!dismissed) setFold(true);
        // Fires even when the value is unchanged.
        if (listener != null) {
            listener.onValueChanged(getCurrent());
        }
    }

    public void setOnChangeValueListener(ChangeListener listener) {
        this.listener = listener;
        if (listener != null) {
            // The new listener hears the current value at once, which is the second preset if
            // nothing has been selected yet.
            listener.onValueChanged(getCurrent());
        }
    }

    public interface ChangeListener {
        void onValueChanged(String value);
    }
}
