/*
 * Shows a failure prompt with a title, a message, a separate failure line, an optional background
 * image and up to two buttons. The Builder sets texts, sizes and resource ids as Bundle arguments,
 * and onCreate reads them. Button texts and listeners are set directly on the dialog through
 * setPositiveButton and setNegativeButton, and must be in place before bindViews and setViews read
 * them. bindViews overrides a layout default only when the matching value is non-empty or
 * non-zero.
 */
package com.obdadex.roxs2.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

import me.yokeyword.fragmentation.SupportActivity;

public class OtaFailedDialog extends BaseCustomDialog {

    private TextView mTvTitle;
    private TextView mTvFail;
    private ImageView mImgBgDialog;
    private TextView mTvMessage;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * onCreate overwrites these defaults even when the matching keys are absent, with null for
     * strings and 0 for ints. TextUtils.isEmpty treats null like empty, so in that case the layout
     * text stays.
     */
    private String mTitle = "";
    private String mMessage = "";
    private String mFailedText = "";
    private int mMessageTextSize;

    private int mBackground;
    private int mButtonColor;

    private View.OnClickListener onPositiveListener;
    private String mPositiveText = "";
    private String mNegativeText = "";
    /**
     * Without a setNegativeButton call, the negative button only dismisses the dialog, while the
     * positive listener stays null.
     */
    private View.OnClickListener onNegativeListener = this::dismissOnClick;

    public void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void bindViews(View rootView) {
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mTvFail = rootView.findViewById(R.id.tv_fail);
        mImgBgDialog = rootView.findViewById(R.id.img_bg_dialog);
        mTvMessage = rootView.findViewById(R.id.tv_msg);
        mBtnNegative = rootView.findViewById(R.id.btn_negative);
        mBtnPositive = rootView.findViewById(R.id.btn_positive);

        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            mTvMessage.setText(mMessage);
        }
        if (!TextUtils.isEmpty(mFailedText)) {
            mTvFail.setText(mFailedText);
        }
        // A value of 0 keeps the layout's text size; any other value is applied in dp, so 14 gives
        // 14 dp text.
        if (mMessageTextSize != 0) {
            mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mMessageTextSize);
        }
        if (!TextUtils.isEmpty(mPositiveText)) {
            mBtnPositive.setText(mPositiveText);
            // Buttons become visible only when they are given text, so a button without text keeps
            // whatever visibility the layout declares.
            mBtnPositive.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            mBtnNegative.setText(mNegativeText);
            mBtnNegative.setVisibility(View.VISIBLE);
        }

        if (mBackground != 0) {
            mImgBgDialog.setImageResource(mBackground);
        }

        // -1 styles the negative button, 1 the positive one
        if (mButtonColor != -1) {
            // Any other value, including the 0 that getInt returns when "buttoncolor" is absent,
            // styles neither button.
            if (mButtonColor == 1) {
                ButtonStyler.applyStyle(mBtnPositive);
            }
        } else {
            ButtonStyler.applyStyle(mBtnNegative);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mMessage = bundle.getString("message");
            mFailedText = bundle.getString("failed_text");
            mMessageTextSize = bundle.getInt("message_text_size");

            mBackground = bundle.getInt("background");
            mButtonColor = bundle.getInt("buttoncolor");
        }
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        this.mNegativeText = text;
        this.onNegativeListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.mPositiveText = text;
        this.onPositiveListener = listener;
    }

    @Override
    public void setViews() {
        // Listeners are read once here, so setPositiveButton or setNegativeButton calls made after
        // this point do not change the buttons.
        mBtnPositive.setOnClickListener(onPositiveListener);
        mBtnNegative.setOnClickListener(onNegativeListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_custom_prompt4;
    }

    public static final class Builder extends BaseEasyDialog.Builder<Builder> {
        public final Bundle args = new Bundle();

        public Builder(SupportActivity ctx) {
            super(ctx);

            // Style the positive button by default
            args.putInt("buttoncolor", 1);
        }

        @Override
        public final EasyDialog createDialog() {
            OtaFailedDialog dialog = new OtaFailedDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

}
