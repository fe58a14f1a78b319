/*
 * A stepper widget that shows a number between a minus and a plus image button and keeps it
 * between minValue and buyMax; inventory is fixed at Integer.MAX_VALUE, so buyMax is the real
 * upper bound. A tap steps once through onClick. Holding a button starts repeatRunnable after one
 * second, which then steps every 30 ms, and after five seconds longPressRunnable makes each step
 * ten times baseStep until release restores it. Most changes pass through setEtInputText, which
 * clamps, formats as an integer or minutes:seconds, dims a button at its bound and calls
 * setDisplayText, which notifies the listener when the shown text changes. getNumber parses the
 * text back, and onTextChanged syncs number from it when the widget is registered as a
 * TextWatcher.
 */
package com.obdadex.roxs2.view.add;

import app.styleable.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdadex.roxs2.R;

import app.util3.TimeFormats;

import app.log.Logger3;

public class AddSubtractViewDialog extends LinearLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    public interface OnNumberChangedListener {
        void onNumberChanged(double number);
    }

    public TextView numberView;
    public TextView minusLabel;
    public TextView plusLabel;
    public TextView extraText;
    public ImageView minusButton;
    public ImageView plusButton;
    public OnNumberChangedListener listener;
    /**
     * Set on every touch event; repeatRunnable uses it to pick the direction.
     */
    public int pressedId;
    public int buyMax = Integer.MAX_VALUE;
    public int number = 1;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; both runnables check it, so a
     * callback that runs after release does nothing.
     */
    public boolean touching;
    public final int inventory = Integer.MAX_VALUE;
    public int minValue = 0;
    public int step = 1;
    /**
     * Makes the next setDisplayText notify even when the text is unchanged; it is cleared as soon
     * as it is used.
     */
    public boolean forceNotify;
    public boolean formatAsTime = false; // When true, the number is shown as minutes:seconds; when false, as an integer
    /**
     * The step restored on release and the base for the tenfold long-press step.
     */
    public int baseStep = 1;
    // Repeats the step every 30 ms while a button is held
    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public final void run() {
            AddSubtractViewDialog addSubtractViewDialog = AddSubtractViewDialog.this;
            if (addSubtractViewDialog.touching) {
                // Reposting before stepping keeps the loop going every 30 ms until touching turns
                // false or onTouch removes the callback.
                addSubtractViewDialog.postDelayed(addSubtractViewDialog.repeatRunnable, 30L);
                int pressed = addSubtractViewDialog.pressedId;
                if (pressed == R.id.plus) {
                    // The bound is checked before the step is added, and the result is capped at
                    // the limit, so with a step above one number stops at buyMax.
                    if (addSubtractViewDialog.number < Math.min(addSubtractViewDialog.buyMax, addSubtractViewDialog.inventory)) {
                        addSubtractViewDialog.number = Math.min(addSubtractViewDialog.step + addSubtractViewDialog.number, Math.min(addSubtractViewDialog.buyMax, addSubtractViewDialog.inventory));
                        AddSubtractViewDialog.applyNumber(addSubtractViewDialog, addSubtractViewDialog.number);
                    }
                } else if (pressed == R.id.minus) {
                    int current = addSubtractViewDialog.number;
                    if (current > addSubtractViewDialog.minValue) {
                        // Math.max floors at minValue: number 3, step 10 and minValue 0 give 0.
                        addSubtractViewDialog.number = Math.max(current - addSubtractViewDialog.step, addSubtractViewDialog.minValue);
                        AddSubtractViewDialog.applyNumber(addSubtractViewDialog, addSubtractViewDialog.number);
                    }
                }
            }
        }
    };
    // After a longer hold, steps by ten times the base step
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            AddSubtractViewDialog addSubtractViewDialog = AddSubtractViewDialog.this;
            if (addSubtractViewDialog.touching) {
                Logger3.debug("run(mLongLongClickRunnable) called");
                // With baseStep 1 the step becomes 10 and stays there until onTouch resets it on
                // release.
                addSubtractViewDialog.step = (addSubtractViewDialog.baseStep * 10);
            }
        }
    };

    /**
     * Static route that the runnables use to reach the private setEtInputText.
     */
    public static void applyNumber(AddSubtractViewDialog addSubtractViewDialog, int value) {
        addSubtractViewDialog.setEtInputText(value);
    }

    /**
     * Clamps only the shown value, not the number field: 12 with buyMax 10 and minValue 0 shows
     * "10", dims plus and leaves minus at full opacity.
     */
    private void setEtInputText(int value) {
        int min = value;
        if (min > this.buyMax) {
            min = this.buyMax;
        } else if (min < this.minValue) {
            min = this.minValue;
        }
        if (this.formatAsTime) {
            this.setDisplayText(TimeFormats.formatMinutesSeconds(min));
        } else {
            this.setDisplayText(String.valueOf(min));
        }

        // Half opacity marks a button that cannot move further; both are dimmed when buyMax equals
        // minValue.
        if (min == this.buyMax) {
            this.setPlusAlpha(0.5f);
        } else {
            this.setPlusAlpha(1.0f);
        }
        if (min == this.minValue) {
            this.setMinusAlpha(0.5f);
        } else {
            this.setMinusAlpha(1.0f);
        }
    }

    private void setMinusAlpha(float alpha) {
        this.minusButton.setAlpha(alpha);
        this.minusLabel.setAlpha(alpha);
    }

    private void setPlusAlpha(float alpha) {
        this.plusButton.setAlpha(alpha);
        this.plusLabel.setAlpha(alpha);
    }

    /**
     * Unlike setEtInputText, this stores the clamped value in number before showing it: -3 with
     * minValue 0 stores 0, and 50 with buyMax 20 stores 20.
     */
    public final void setNumber(int value) {
        if (value < this.minValue) {
            this.number = this.minValue;
        } else {
            this.number = Math.min(Math.min(this.buyMax, this.inventory), value);
        }
        this.setEtInputText(this.number);
    }

    public final void setDisplayText(String str) {
        // The old text is read before it is replaced so the change check compares against the
        // previous content.
        String current = this.numberView.getText().toString();
        this.numberView.setText(str);
        if (this.forceNotify || !str.equals(current)) {
            this.forceNotify = false;
            if (this.listener != null) {
                // The listener gets the number field, not the shown text, so it sees whatever the
                // caller stored.
                this.listener.onNumberChanged(number);
            }
        }
    }

    public int getBuyMax() {
        return this.buyMax;
    }

    public int getInventory() {
        return this.inventory;
    }

    /**
     * Reads the value back from the displayed text, so it reflects what the view shows, not the
     * number field.
     */
    public int getNumber() {
        try {
            String text = this.numberView.getText().toString();
            int value;
            if (this.formatAsTime) {
                String[] minSec = text.split(":");
                // Time form "m:ss" becomes minutes times 60 plus seconds: "2:05" gives 125.
                value = Integer.parseInt(minSec[0]) * 60 + Integer.parseInt(minSec[1]);
            } else {
                value = Integer.parseInt(text);
            }
            return value;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // On a parse failure the display is reset to minValue, which can also notify the
            // listener through setDisplayText.
            setEtInputText(minValue);
            return minValue;
        }
    }

    public double getStep() {
        return this.step;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.plus) {
            // A tap steps once and relies on setEtInputText to clamp what is shown.
            if (this.number < Math.min(this.buyMax, this.inventory)) {
                this.number = (this.step + this.number);
                this.setEtInputText(this.number);
            }
        } else if (id == R.id.minus && this.number > this.minValue) {
            this.number = (this.number - this.step);
            this.setEtInputText(this.number);
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int value = this.getNumber();
        if (value < this.minValue) {
            this.number = this.minValue;
            this.setEtInputText(number);
            if (this.listener != null) {
                this.listener.onNumberChanged(number);
            }
        } else if (value <= Math.min(this.buyMax, this.inventory)) {
            this.number = value;
            if (this.listener != null) {
                this.listener.onNumberChanged(number);
            }
        }
    }

    public AddSubtractViewDialog(final Context context, final AttributeSet set) {
        super(context, set, 0);
        // Views are inflated and wired only when an AttributeSet is given; with null, the child
        // view fields stay unset.
        if (set != null) {
            final TypedArray attributes = this.getContext().obtainStyledAttributes(set, StyleableAttrs.ADD_SUBTRACT_VIEW);
            attributes.getString(18);
            attributes.getDimensionPixelSize(19, -1);
            attributes.getColor(17, View.MEASURED_STATE_MASK);
            attributes.getBoolean(8, true);
            attributes.getString(12);
            final int buttonWidth = attributes.getDimensionPixelSize(0, -1);
            attributes.getDimensionPixelSize(6, -1);
            final int textSize = attributes.getDimensionPixelSize(5, -1);
            final int textColor = attributes.getColor(4, View.MEASURED_STATE_MASK);
            final boolean hasTextColor = attributes.hasValue(4);
            final Drawable background = attributes.getDrawable(1);
            final Drawable minusBackground = attributes.getDrawable(10);
            final Drawable plusBackground = attributes.getDrawable(14);
            final Drawable numberBackground = attributes.getDrawable(3);
            final Drawable minusImage = attributes.getDrawable(11);
            final Drawable plusImage = attributes.getDrawable(15);
            // Every value needed later is copied into locals first, because the TypedArray must
            // not be used after recycle.
            attributes.recycle();
            LayoutInflater.from(context).inflate(R.layout.widget_add_subtract, this);
            this.numberView = findViewById(R.id.et_number);
            this.extraText = findViewById(R.id.extra_text);
            this.minusButton = findViewById(R.id.minus);
            this.plusButton = findViewById(R.id.plus);
            this.minusLabel = findViewById(R.id.minus_label);
            this.plusLabel = findViewById(R.id.plus_label);
            this.plusButton.setOnClickListener(this);
            this.minusButton.setOnClickListener(this);
            this.numberView.setOnClickListener(this);
            this.plusButton.setOnTouchListener(this);
            this.minusButton.setOnTouchListener(this);
            // A width is applied to both buttons only when it is positive; -1 is the default when
            // the attribute is absent, and the height is MATCH_PARENT.
            if (buttonWidth > 0) {
                final LayoutParams layoutParams = new LayoutParams(buttonWidth, -1);
                this.plusButton.setLayoutParams(layoutParams);
                this.minusButton.setLayoutParams(layoutParams);
            }
            // hasValue keeps the layout's own text color when the attribute is absent, instead of
            // forcing the black default.
            if (hasTextColor) {
                this.numberView.setTextColor(textColor);
            }
            if (textSize > 0) {
                this.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (background != null) {
                this.setBackground(background);
            } else {
                // Without a background attribute the widget falls back to a bordered drawable.
                this.setBackgroundResource(R.drawable.common_btn_border_bg3);
            }
            if (numberBackground != null) {
                this.numberView.setBackground(numberBackground);
            }
            if (minusBackground != null) {
                this.minusButton.setBackground(minusBackground);
            }
            if (plusBackground != null) {
                this.plusButton.setBackground(plusBackground);
            }
            if (minusImage != null) {
                this.minusButton.setImageDrawable(minusImage);
            }
            if (plusImage != null) {
                this.plusButton.setImageDrawable(plusImage);
            }
        }
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    public int getPosition() {
        return 0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The last touched button decides the repeat direction.
        pressedId = view.getId();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touching = false;
                step = baseStep;
                removeCallbacks(repeatRunnable);
                removeCallbacks(longPressRunnable);
                Logger3.debug("onTouch() called with: view = [" + view + "], event = [" + motionEvent + "]");
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Repeating starts only after a one-second hold, so a short tap is handled by
                // onClick alone; the tenfold step follows at five seconds.
                postDelayed(repeatRunnable, 1000L);
                postDelayed(longPressRunnable, 5000L);
                break;
        }
        // Returning false leaves the event to the button, so releasing after a short tap still
        // fires onClick.
        return false;
    }

    public void setExtraText(String text) {
        // Null or empty text leaves the previous extra text in place.
        if (!TextUtils.isEmpty(text)) {
            extraText.setText(text);
        }
    }

    /**
     * Only later formatting is affected; the current display is not redrawn.
     */
    public void setFormatText(boolean formatAsTime) {
        this.formatAsTime = formatAsTime;
    }
}
