/*
 * Fragment dialog telling the user a verification email was sent. onCreate reads the address from
 * the "email" argument, defaulting to an empty string. bindViews formats it into the verify_email2
 * text, and setViews posts a UiTaskRunnable built from 13 and this dialog to run 5000 ms later on
 * the content view. The nested builder creates the dialog with its own args bundle, so callers put
 * "email" into args before building.
 */
package com.obdadex.roxs2.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;

import app.task.UiTaskRunnable;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

import me.yokeyword.fragmentation.SupportActivity;

public class SentEmailDialog extends BaseCustomDialog {
    private String mEmail;
    private TextView mTvContent;

    public void bindViews(View view) {
        this.mTvContent = (TextView) view.findViewById(R.id.tv_content);
        this.mTvContent.setText(String.format(getString(R.string.verify_email2), new Object[]{this.mEmail}));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mEmail = arguments.getString("email");
        }
        // Keeps the formatted text from showing "null" when the argument is missing.
        if (this.mEmail == null) {
            this.mEmail = "";
        }
    }

    public void setViews() {
        // Runs on the UI thread through the view's handler after the five-second delay.
        this.mTvContent.postDelayed(new UiTaskRunnable(13, this), 5000);
    }

    public int getLayoutResId() {
        return R.layout.dialog_sent_email;
    }

    public static final class SentEmailDialogBuilder extends BaseEasyDialog.Builder<SentEmailDialogBuilder> {
        public final Bundle args = new Bundle();

        public SentEmailDialogBuilder(SupportActivity activity) {
            super(activity);
        }

        @Override
        public final EasyDialog createDialog() {
            BaseCustomDialog dialog = new SentEmailDialog();
            dialog.setArguments(this.args);
            return dialog;
        }
    }
}
