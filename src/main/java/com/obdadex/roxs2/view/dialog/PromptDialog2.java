/*
 * Shows a prompt with a title, a message, an optional background image of adjustable height and up
 * to two buttons. The Builder's Bundle becomes the dialog's arguments, and onCreate copies them
 * into fields. bindViews applies each field only when it is non-empty or non-zero, so the layout
 * supplies every default. Button texts and listeners are set on the dialog itself and must be in
 * place before bindViews and setViews read them.
 */
package com.obdadex.roxs2.view.dialog;

import com.blankj.utilcode.util.SizeUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obdadex.roxs2.R;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class PromptDialog2 extends BaseCustomDialog {

    private TextView mTvTitle;
    private ImageView mImgBgDialog;
    private TextView mTvMessage;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * onCreate overwrites these with null or 0 when the keys are absent. TextUtils.isEmpty treats
     * null as empty, so the layout text is kept.
     */
    private String mTitle = "";
    private String mMessage = "";
    private int mMessageId = 0;
    private int mMessageTextSize;

    private int mBackground;
    private int mBackgroundSize;

    private View.OnClickListener onPositiveListener;
    private String mPositiveText = "";
    private String mNegativeText = "";
    /**
     * Without setNegativeButton, the negative button only dismisses the dialog, and the positive
     * listener stays null until setPositiveButton is called.
     */
    private View.OnClickListener onNegativeListener = this::dismissOnClick;

    public void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void bindViews(View rootView) {
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mImgBgDialog = rootView.findViewById(R.id.img_bg_dialog);
        mTvMessage = rootView.findViewById(R.id.tv_msg);
        mBtnNegative = rootView.findViewById(R.id.btn_negative);
        mBtnPositive = rootView.findViewById(R.id.btn_positive);

        // Unlike PromptDialog, an empty title keeps the layout's title view and text instead of
        // hiding it.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        // Literal text wins over the resource id when both are given.
        if (!TextUtils.isEmpty(mMessage)) {
            mTvMessage.setText(mMessage);
        } else if (mMessageId != 0) {
            mTvMessage.setText(mMessageId);
        }
        if (mMessageTextSize != 0) {
            mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mMessageTextSize);
        }
        // A button becomes visible only when it has text; without text it keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(mPositiveText)) {
            mBtnPositive.setText(mPositiveText);
            mBtnPositive.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            mBtnNegative.setText(mNegativeText);
            mBtnNegative.setVisibility(View.VISIBLE);
        }

        if (mBackground != 0) {
            // A non-zero value is used as a drawable resource id for the background image.
            mImgBgDialog.setImageResource(mBackground);
        }
        // A "size" of 0 keeps the layout's height. Other values go through SizeUtils.dp2px before becoming
        // the height.
        if (mBackgroundSize != 0) {
            mImgBgDialog.getLayoutParams().height = SizeUtils.dp2px(mBackgroundSize);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mMessage = bundle.getString("message");
            mMessageId = bundle.getInt("message_id");
            mMessageTextSize = bundle.getInt("message_text_size");

            mBackground = bundle.getInt("background");
            mBackgroundSize = bundle.getInt("size");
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
        // Listeners are read once here, so later setter calls do not reach the buttons.
        mBtnPositive.setOnClickListener(onPositiveListener);
        mBtnNegative.setOnClickListener(onNegativeListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_custom_prompt3;
    }

    public static final class Builder extends BaseEasyDialog.Builder<Builder> {
        /**
         * Only "message" has a setter here. "title", "message_id", "message_text_size",
         * "background" and "size" must be put into args directly before createDialog().
         */
        public final Bundle args = new Bundle();

        public Builder(FragmentActivity ctx) {
            super(ctx);
        }

        @Override
        public final EasyDialog createDialog() {
            PromptDialog2 dialog = new PromptDialog2();
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Must be called before createDialog() for the message to reach the dialog.
         */
        public final void setMessage(String message) {
            args.putString("message", message);
        }
    }

}
