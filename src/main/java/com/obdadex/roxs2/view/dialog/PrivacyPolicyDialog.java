/*
 * Asks the user to choose an option in a radio group, then hands control to a caller-supplied
 * positive listener that can read the choice through getCheckedAbove. The dialog takes no
 * arguments, and the negative button only dismisses it.
 */
package com.obdadex.roxs2.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.obdadex.roxs2.R;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class PrivacyPolicyDialog extends BaseCustomDialog {

    private RadioGroup mRgPolicy;

    private Button mBtnNegative;
    private Button mBtnPositive;

    private View.OnClickListener onPositiveListener;

    private void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void bindViews(View rootView) {
        mBtnNegative = rootView.findViewById(R.id.btn_negative);
        mBtnPositive = rootView.findViewById(R.id.btn_positive);
        mRgPolicy = rootView.findViewById(R.id.rg_policy);

    }

    /**
     * Returns true only when rb_above is checked. With nothing checked the group reports -1, so
     * this returns false. Calling it before bindViews throws a NullPointerException.
     */
    public boolean getCheckedAbove() {
        int checkedRadioButtonId = mRgPolicy.getCheckedRadioButtonId();
        return checkedRadioButtonId == R.id.rb_above;
    }

    public void setPositiveButton(View.OnClickListener listener) {
        this.onPositiveListener = listener;
    }

    @Override
    public void setViews() {
        // The positive button does not dismiss the dialog by itself; closing it is left to the
        // listener set beforehand.
        mBtnPositive.setOnClickListener(onPositiveListener);
        mBtnNegative.setOnClickListener(this::dismissOnClick);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_custom_prompt_privacy_policy;
    }

    public static final class Builder extends BaseEasyDialog.Builder<Builder> {

        public Builder(Context ctx) {
            super(ctx);
        }

        @Override
        public final EasyDialog createDialog() {
            return new PrivacyPolicyDialog();
        }
    }

}
