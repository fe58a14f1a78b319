/*
 * Dialog that steps through a fixed list of strings with previous and next arrows and then
 * confirms the choice. currentValue tracks the entry shown and originalValue the starting one, and
 * confirm passes both to the Listener only when they differ. The constructor assigns neither
 * value. Until they are assigned, the arrows find no match and change nothing, and confirm returns
 * early.
 */
package app.ui.dialog2;

import app.util2.AppUtils;
import app.views.ViewHelper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public final class ValuePickerDialog extends BaseDialog {
    public final TextView valueView;
    public final Button confirmButton;
    public final ImageView previousButton;
    public final ImageView nextButton;
    public final TextView cancelView;
    public final List<String> values;
    public String originalValue;
    public String currentValue;
    public ValuePickerDialog.Listener listener;

    public interface Listener {
        void onValueChanged(String from, String to);
    }

    /**
     * The list is kept by reference, not copied, so later changes to it change which values the
     * arrows cycle through.
     */
    public ValuePickerDialog(SupportActivity supportActivity, List list) {
        super(supportActivity, R.style.Theme_RoxsDialog_Dim);
        View.OnClickListener viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // i is the scan index used by both the next and previous branches, and both scans
                // start at 0.
                int i = 0;
                if (id == R.id.confirm_button) {
                    // Confirm only reports and closes when the value was changed
                    if (ValuePickerDialog.this.originalValue == null || ValuePickerDialog.this.originalValue.equals(ValuePickerDialog.this.currentValue)) {
                        // A null originalValue also returns here. In both cases the dialog stays
                        // open and no callback runs.
                        return;
                    }
                    if (ValuePickerDialog.this.listener != null) {
                        ValuePickerDialog.Listener callback = ValuePickerDialog.this.listener;
                        String from = ValuePickerDialog.this.originalValue;
                        String to = ValuePickerDialog.this.currentValue;
                        callback.onValueChanged(from, to);
                    }
                    // Dismiss follows the callback, so the listener runs before the dialog closes.
                    ValuePickerDialog.this.dismiss();
                } else if (id == R.id.next_button) {
                    // Linear scan for the first entry equal to currentValue, then one step forward
                    // with wraparound. With [A, B, C] and C shown, i=2 gives i2=3, which equals
                    // size, so i2 becomes 0 and A is shown. With duplicates the first match wins,
                    // so [A, B, A] showing A always moves to B. If currentValue is not in the
                    // list, the loop ends with no change.
                    while (i < ValuePickerDialog.this.values.size()) {
                        if (ValuePickerDialog.this.values.get(i).equals(ValuePickerDialog.this.currentValue)) {
                            int i2 = i + 1;
                            if (i2 == ValuePickerDialog.this.values.size()) {
                                i2 = 0;
                            }
                            ValuePickerDialog valuePickerDialog = ValuePickerDialog.this;
                            valuePickerDialog.currentValue = valuePickerDialog.values.get(i2);
                            ValuePickerDialog.this.valueView.setText(ValuePickerDialog.this.currentValue);
                            return;
                        }
                        i++;
                    }
                } else if (id == R.id.previous_button) {
                    // Same scan, stepping backward. With [A, B, C] and A shown, i3=-1 wraps to
                    // size-1=2, so C is shown. An empty list skips the loop entirely in either
                    // direction.
                    while (i < ValuePickerDialog.this.values.size()) {
                        if (ValuePickerDialog.this.values.get(i).equals(ValuePickerDialog.this.currentValue)) {
                            int i3 = i - 1;
                            if (i3 < 0) {
                                i3 = ValuePickerDialog.this.values.size() - 1;
                            }
                            ValuePickerDialog valuePickerDialog2 = ValuePickerDialog.this;
                            valuePickerDialog2.currentValue = valuePickerDialog2.values.get(i3);
                            ValuePickerDialog.this.valueView.setText(ValuePickerDialog.this.currentValue);
                            return;
                        }
                        i++;
                    }
                } else if (id == R.id.tv_cancel) {
                    // Cancel closes without calling the listener.
                    ValuePickerDialog.this.dismiss();
                }
            }
        };
        // 80 equals Android's Gravity.BOTTOM, and the offset is AppUtils.dpToPx applied to 18 for
        // this activity.
        setGravityOffset(80, AppUtils.dpToPx(supportActivity, 18.0f));
        this.values = list;
        TextView textView = (TextView) findViewById(R.id.tv_picker_title);
        // The picker title view is the one whose text the arrow handlers rewrite with each newly
        // selected value.
        this.valueView = textView;
        this.previousButton = (ImageView) findViewById(R.id.previous_button);
        this.nextButton = (ImageView) findViewById(R.id.next_button);
        this.confirmButton = (Button) findViewById(R.id.confirm_button);
        this.cancelView = (TextView) findViewById(R.id.tv_cancel);
        ViewHelper.styleCancelText(this.cancelView);
        this.previousButton.setOnClickListener(viewClickListener);
        this.nextButton.setOnClickListener(viewClickListener);
        this.confirmButton.setOnClickListener(viewClickListener);
        this.cancelView.setOnClickListener(viewClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_value_picker;
    }
}
