/*
 * Picker dialog that steps through a list of string values with previous and next arrows, showing
 * the current value as text plus a matching icon. setCurrentValue records the starting value. The
 * arrows wrap around the items list and enable confirm only while the shown value differs from
 * that start. Confirm hands the original and new values to OrderMatchROXActivity through the
 * listener and closes the dialog; cancel just closes it. Nothing here fills items, so it must be
 * populated from outside before the arrows change anything.
 */
package app.picker;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.arrays.ArraySearch;
import app.brightness.CallbackDispatcher;
import app.icon.ImageResolver;
import app.util2.AppUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import java.util.ArrayList;

public final class OrderPickerDialog extends BaseDialog {
    public final TextView titleView;
    public final ImageView prevButton;
    public final ImageView nextButton;
    public final Button confirmButton;
    public final View cancelButton;
    public final ImageView colorIcon;
    /**
     * Raw list read as Strings; the arrow handlers cast each element, so only String values belong
     * here.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Set by setCurrentValue and compared with currentValue to decide whether confirm is enabled.
     */
    public String originalValue;
    public String currentValue;
    public OrderPickerListener listener;

    public OrderPickerDialog(Context context) {
        super(context, R.style.Theme_RoxsDialog);
        // One listener serves all four buttons and branches on the clicked view's id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                OrderPickerDialog dialog = OrderPickerDialog.this;

                if (viewId != R.id.confirm_button) {
                    if (viewId != R.id.picker_cancel) {
                        if (viewId != R.id.previous_button) {
                            if (viewId == R.id.next_button) {
                                // Linear search for the shown value; if it is not in items,
                                // nothing moves. With three items, next from index 2 wraps to
                                // index 0.
                                for (int i = 0; i < dialog.items.size(); i++) {
                                    ArrayList list = dialog.items;
                                    if (((String) list.get(i)).equals(dialog.currentValue)) {
                                        int nextIndex = i + 1;
                                        if (nextIndex == list.size()) {
                                            nextIndex = 0;
                                        }
                                        String nextVal = (String) list.get(nextIndex);
                                        dialog.currentValue = nextVal;
                                        dialog.titleView.setText(nextVal);
                                        dialog.updateColorIcon(dialog.currentValue);
                                        break;
                                    }
                                }

                                // Confirm stays disabled when no original value was set or when
                                // the user has cycled back to it.
                                if (dialog.originalValue == null || dialog.originalValue.equals(dialog.currentValue)) {
                                    dialog.confirmButton.setEnabled(false);
                                } else {
                                    dialog.confirmButton.setEnabled(true);
                                }
                            }
                        } else {
                            // Code handling prev button
                            for (int i = 0; i < dialog.items.size(); i++) {
                                ArrayList list = dialog.items;
                                if (((String) list.get(i)).equals(dialog.currentValue)) {
                                    // With three items, previous from index 0 wraps to index 2.
                                    int prevIndex = i - 1;
                                    if (prevIndex < 0) {
                                        prevIndex = list.size() - 1;
                                    }
                                    String prevVal = (String) list.get(prevIndex);
                                    dialog.currentValue = prevVal;
                                    dialog.titleView.setText(prevVal);
                                    dialog.updateColorIcon(dialog.currentValue);
                                    break;
                                }
                            }

                            if (dialog.originalValue == null || dialog.originalValue.equals(dialog.currentValue)) {
                                dialog.confirmButton.setEnabled(false);
                            } else {
                                dialog.confirmButton.setEnabled(true);
                            }
                        }
                    } else {
                        // Cancel closes the dialog without notifying the listener.
                        dialog.dismiss();
                    }
                } else {
                    // Code handling confirm button
                    if (dialog.originalValue != null && !dialog.originalValue.equals(dialog.currentValue)) {
                        OrderPickerListener listener = dialog.listener;
                        if (listener != null) {
                            String origVal = dialog.originalValue;
                            String currVal = dialog.currentValue;

                            // The listener must be a CallbackDispatcher whose target is an
                            // OrderMatchROXActivity, or these casts throw ClassCastException.
                            CallbackDispatcher dispatcher = (CallbackDispatcher) listener;
                            OrderMatchROXActivity host = (OrderMatchROXActivity) dispatcher.target;

                            OrderMatchROXActivity.invokeDoAdjustChange(host, origVal, currVal);
                        }
                        // Dismisses after a change even when no listener is set.
                        dialog.dismiss();
                    }
                }
            }
        };

        setDismissible(false);
        setFullWidth();
        // The offset is 13dp converted to pixels through AppUtils.dpToPx.
        setGravityOffset(80, AppUtils.dpToPx(context, 13.0f));

        titleView = (TextView) findViewById(R.id.tv_picker_title);
        prevButton = (ImageView) findViewById(R.id.previous_button);
        nextButton = (ImageView) findViewById(R.id.next_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.picker_cancel);
        colorIcon = (ImageView) findViewById(R.id.img_rox);

        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public final void updateColorIcon(String key) {
        // The key's position in ImageResolver.keys, taken modulo 7, picks the icon from
        // ImageResolver.colors; position 9 selects entry 2.
        int startColors = ArraySearch.indexOf(ImageResolver.keys, key);
        int iconRes = ImageResolver.colors[startColors % 7 + 0];
        colorIcon.setImageResource(iconRes);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_orderpic;
    }

    /**
     * Sets both values to str, so the next arrow press that moves away from it enables confirm.
     */
    public final void setCurrentValue(String str) {
        originalValue = str;
        currentValue = str;
        titleView.setText(str);

        // Restores full opacity on both arrows.
        prevButton.setAlpha(1.0f);
        nextButton.setAlpha(1.0f);

        updateColorIcon(str);
    }

    /**
     * Declares no methods; the confirm handler relies on the concrete CallbackDispatcher type
     * instead.
     */
    public interface OrderPickerListener {
    }
}
