/*
 * Profile editor for a name, an optional email and a birthday year, shown as a BaseDialog that
 * back press or outside touch can't close. One click listener serves all four controls and
 * branches on view id. Saving validates the input, then reports name, email, birthday text and
 * avatarKey to the listener before dismissing; a failed check only shows a top message and keeps
 * the dialog open. Tapping the birthday opens a year-only picker through the host activity's
 * fragment manager, with a CallbackRouter built from 12 and this dialog as its callback.
 */
package com.obdadex.roxs2.view.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.CallbackRouter;
import app.util.EmailValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;

import app.listener.ViewClickListener;
import app.views.ViewHelper;
import app.color.ColorResolver;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.WheelCalendar;

import me.yokeyword.fragmentation.SupportActivity;

public final class EditProfileDialog extends BaseDialog {

    /**
     * Kept for its support fragment manager, which hosts the birthday picker.
     */
    public final SupportActivity activity;
    /**
     * Zero means nothing has been picked yet; the birthday click replaces it with a fixed default
     * before opening the picker.
     */
    public long birthday;
    public final TextView birthdayView;
    public final Button positiveButton;
    public final Button negativeButton;
    public final TextView titleView;
    public OnEditProfileListener listener;
    public final EditText nameInput;
    public final TextView nameHint;
    public final EditText emailInput;
    public final ImageView closeIcon;
    public String avatarKey;
    public final View containerView;

    public EditProfileDialog(SupportActivity activity) {
        super(activity, R.style.Theme_RoxsDialog);
        // The listener reads the view fields only when a click arrives, which is after the
        // constructor has assigned them.
        ViewClickListener clickListener=new ViewClickListener(){

            @Override
            public final void onViewClick(View v) {
                int id=v.getId();
                switch (id) {
                    case R.id.btn_negative:
                        // Dismisses first and then notifies, so onCancel runs with the dialog
                        // already closing.
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                            break;
                        }
                        break;
                    case R.id.btn_positive: {
                        String name=ViewHelper.getText(nameInput);
                        String email=ViewHelper.getText(emailInput);
                        String birthdayText=ViewHelper.getText(birthdayView);
                        // An empty name stops here: the message is shown, onSave isn't called and
                        // the dialog stays open.
                        if (TextUtils.isEmpty(name)) {
                            TopMessageHelper.show(getContext().getString(R.string.enter_athlete_name));
                            break;
                        }
                        // Email is optional, so only a non-empty value is validated; an empty one
                        // passes through to onSave as is.
                        if (!TextUtils.isEmpty(email) && !EmailValidator.isValid(email)) {
                            TopMessageHelper.show(getContext().getString(R.string.invalid_email));
                            break;
                        }
                        if (listener != null) {
                            listener.onSave(name, email, birthdayText, avatarKey);
                        }
                        // Also reached when no listener is set, so a valid save always closes the
                        // dialog.
                        dismiss();
                        break;
                    }
                    case R.id.btn_switch_desktop:
                        // The close icon only notifies; it doesn't dismiss.
                        if (listener != null) {
                            listener.onClose();
                            break;
                        }
                        break;
                    case R.id.tv_birthday: {
                        if (birthday == 0) {
                            birthday = 631159200000L;
                        }
                        PickerConfig config = new PickerConfig();
                        config.type = Type.YEAR;
                        config.minCalendar = new WheelCalendar(-946764000L);
                        // The picker starts at birthday divided by 1000, e.g. a stored 2000000L
                        // gives 2000L.
                        config.currentCalendar = new WheelCalendar(birthday / 1000L);
                        config.themeColor = ColorResolver.resolve(getContext(), R.color.bg_top_message);
                        config.toolbarTextColor = ColorResolver.resolve(getContext(), R.color.text_dialog_title);
                        config.wheelSelectedColor = ColorResolver.resolve(getContext(), R.color.notification_on);
                        config.wheelNormalColor = ColorResolver.resolve(getContext(), R.color.text_dialog_title);
                        config.lineColor = ColorResolver.resolve(getContext(), R.color.text_dialog_title);
                        config.cancelText = getContext().getString(R.string.cancel);
                        config.sureText = getContext().getString(R.string.ok);
                        config.titleText = "";
                        config.monthUnit = "";
                        config.yearUnit = "";
                        config.textSize = 20;
                        config.callback = new CallbackRouter(12, EditProfileDialog.this);
                        // The tag "year" identifies this picker in the activity's fragment
                        // manager.
                        TimePickerDialog.newIntance(config).show(activity.getSupportFragmentManager(), "year");
                        break;
                    }
                    default:
                        break;
                }
            }

        };

        // Overrides the base default, so only the buttons or the close icon end the dialog.
        setDismissible(false);
        this.activity = activity;
        titleView = (TextView) findViewById(R.id.tv_title);
        nameInput = (EditText) findViewById(R.id.egt_name);
        nameHint = (TextView) findViewById(R.id.tv_name);
        containerView = findViewById(R.id.container);
        emailInput = (EditText) findViewById(R.id.egt_email);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        closeIcon = (ImageView) findViewById(R.id.btn_switch_desktop);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        birthdayView.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        positiveButton.setOnClickListener(clickListener);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_edit_profile;
    }

    /**
     * Writes into the layout's title view instead of the window title.
     */
    @Override
    public final void setTitle(int resId) {
        titleView.setText(resId);
    }

    public interface OnEditProfileListener {
        void onCancel();

        void onClose();

        /**
         * Receives the name, email, birthday text and avatarKey, in the order the positive button
         * passes them.
         */
        void onSave(String str, String str2, String str3, String str4);
    }
}
