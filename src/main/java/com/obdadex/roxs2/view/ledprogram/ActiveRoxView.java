/*
 * A numeric stepper control: the minus and plus buttons change the shown count by one, refresh
 * which buttons stay enabled, and pass the new count to every registered OnNumChangeListener. The
 * enabled bounds depend on the active flag: 2 to maxNum when active, and wrongRoxMinNum to maxNum
 * − 1 otherwise. Through setActiveRoxView, one control can watch another, and the watched count
 * then moves this control's inactive lower bound.
 */
package com.obdadex.roxs2.view.ledprogram;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;

import java.util.ArrayList;

public class ActiveRoxView extends FrameLayout {

    public boolean active;
    public final ImageView minusButton;
    public final TextView minusLabel;
    public final ImageView plusButton;
    public final TextView plusLabel;
    public int num;
    public final ArrayList<OnNumChangeListener> listeners = new ArrayList<>();
    public int maxNum;
    /**
     * Lower bound used only while inactive; it is 0 until setWrongRoxMinNum or a watched control
     * changes it.
     */
    public int wrongRoxMinNum = 0;
    public final TextView valueText;

    public ActiveRoxView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // One handler serves both buttons by branching on the view id; listeners are told only
        // after this control's buttons are refreshed.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.minus_button) {
                    setText(num - 1);
                    updateButtons();
                    notifyListeners();
                } else if (v.getId() == R.id.plus_button) {
                    setText(num + 1);
                    updateButtons();
                    notifyListeners();
                }
            }
        };
        // Inflating with this as root attaches the layout's children to the control, so the
        // lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.active_rox_number_control, this);
        minusButton = findViewById(R.id.minus_button);
        minusLabel = findViewById(R.id.tv_minus_label);
        plusButton = findViewById(R.id.plus_button);
        plusLabel = findViewById(R.id.tv_plus_label);
        valueText = findViewById(R.id.tv_value);

        minusButton.setOnClickListener(listener);
        plusButton.setOnClickListener(listener);
    }

    public int getNum() {
        return num;
    }

    /**
     * Only stores the flag; buttons keep their state until updateButtons runs, for example through
     * setupRange or setMaxNum.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The listener goes on the other control, so each change of that control's count recomputes
     * this control's inactive lower bound; for example, a watched count of 4 sets the bound to 2.
     */
    public void setActiveRoxView(ActiveRoxView view) {
        OnNumChangeListener listener = new OnNumChangeListener() {
            @Override
            public void onNumChanged(int value) {
                if (value == 3 && num <= 2) {
                    wrongRoxMinNum = 3;
                } else {
                    wrongRoxMinNum = 2;
                }
                updateButtons();
            }
        };
        view.listeners.add(listener);
    }

    /**
     * Skips the button refresh when the bound is unchanged.
     */
    public void setWrongRoxMinNum(int minNum) {
        if (minNum != this.wrongRoxMinNum) {
            this.wrongRoxMinNum = minNum;
            updateButtons();
        }
    }

    public interface OnNumChangeListener {
        void onNumChanged(int value);
    }

    private void setMinusEnable(boolean enable) {
        minusButton.setImageResource(enable ? R.drawable.button_on : R.drawable.button_off);
        minusLabel.setTextColor(enable ? Color.WHITE : Color.parseColor("#8C8CA1"));
        minusButton.setEnabled(enable);
    }

    private void setPlusEnable(boolean enable) {
        plusButton.setImageResource(enable ? R.drawable.button_on : R.drawable.button_off);
        plusLabel.setTextColor(enable ? Color.WHITE : Color.parseColor("#8C8CA1"));
        plusButton.setEnabled(enable);
    }

    private void setText(int num) {
        this.num = num;
        valueText.setText(String.valueOf(num));
    }

    /**
     * A button is disabled only when the count equals its bound exactly; for example, with the
     * control inactive, maxNum 5 and num 4, plus is turned off.
     */
    public final void updateButtons() {
        if (active) {
            setMinusEnable(num != 2);
            setPlusEnable(num != maxNum);

        } else {
            setMinusEnable(num != wrongRoxMinNum);
            setPlusEnable(num != maxNum - 1);
        }

    }

    /**
     * Passes the current count to each listener in registration order.
     */
    public final void notifyListeners() {
        for (OnNumChangeListener presenter : listeners) {
            presenter.onNumChanged(num);
        }
    }

    /**
     * Sets the bound and count without notifying listeners.
     */
    public final void setupRange(int maxNum, int defaultNum) {
        this.maxNum = maxNum;
        setText(defaultNum);
        updateButtons();
    }

    /**
     * Lowers the count to the new upper limit and notifies only if it was above that limit; for
     * example, with the control inactive, num 6 and maxNum 5, the count becomes 4.
     */
    public final void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        if (active) {
            if (num > maxNum) {
                setText(maxNum);
                notifyListeners();
            }
        } else {
            if (num > maxNum - 1) {
                setText(maxNum - 1);
                notifyListeners();
            }
        }
        updateButtons();
    }
}
