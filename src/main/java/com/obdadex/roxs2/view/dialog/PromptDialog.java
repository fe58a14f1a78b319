/*
 * Shows a general prompt with an optional title, a scrollable message measured by MeasureTextView,
 * and zero, one or two buttons. The Builder fills a Bundle of arguments, onCreate copies them into
 * fields, and bindViews applies them to the views. Button texts and listeners come from
 * setPositiveButton and setNegativeButton on the dialog itself and must be set before bindViews
 * and setViews run. Once the message view reports its measured height, onMessageMeasured resizes
 * the scroll view to fit the text within fixed bounds.
 */
package com.obdadex.roxs2.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.textview.MeasureTextView;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

import app.util2.AppUtils;

public class PromptDialog extends BaseCustomDialog {

    private String mTitle = "";
    private String mMessage = "";
    private int mMessageId = 0;
    private int mMessageTextSize;
    /**
     * Set in bindViews when either button gets text, and never cleared. When it is false, the
     * spacer is shown in place of the buttons.
     */
    private boolean mHaveButton;

    private MeasureTextView mTvMessage;
    private ScrollView mScrollView;

    private TextView mTvTitle;
    private Button mBtnPositive;
    private Button mBtnNegative;
    private Space mSpace;
    private int mButtonColor;
    private int mMessageAlignment;

    private View.OnClickListener onPositiveListener;
    private String mPositiveText = "";
    private String mNegativeText = "";
    private View.OnClickListener onNegativeListener = this::dismissOnClick;

    public void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    // Fits the scroll view to the measured message, between 100 and 300 dp
    private void onMessageMeasured(Context context, int measuredHeight) {
        float height = measuredHeight;
        // Converts pixels to dp, rounded to the nearest value, and adds 8 dp. At density 2.0, 500
        // px gives 250 + 8 = 258 dp, while 100 px gives 58 dp and is raised to 100.
        int heightDp = (int) (height / context.getResources().getDisplayMetrics().density + 0.5F) + 8;
        if (heightDp < 100) {
            heightDp = 100;
        } else if (heightDp > 300) {
            heightDp = 300;
        }
        // With neither message text nor a message id, the clamped value is discarded and the
        // height becomes the rounded dp value plus 2, so 100 px at density 2.0 gives 52 dp.
        if (TextUtils.isEmpty(mMessage) && mMessageId == 0) {
            heightDp = (int) (height / context.getResources().getDisplayMetrics().density + 0.5F) + 2;
        }
        int heightPx = AppUtils.dpToPx(context, heightDp);
        if (mScrollView != null) {
            ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
            layoutParams.height = heightPx;
            // Writing the params back with setLayoutParams is what applies the new height to the
            // scroll view.
            mScrollView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void bindViews(View rootView) {
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mScrollView = rootView.findViewById(R.id.scrollview);
        mTvMessage = rootView.findViewById(R.id.tv_msg);
        mSpace = rootView.findViewById(R.id.space_dialog);
        mBtnNegative = rootView.findViewById(R.id.btn_negative);
        mBtnPositive = rootView.findViewById(R.id.btn_positive);

        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        // Literal text wins over the string resource id when both are given.
        if (!TextUtils.isEmpty(mMessage)) {
            mTvMessage.setText(mMessage);
        } else if (mMessageId != 0) {
            mTvMessage.setText(mMessageId);
        }
        if (mMessageTextSize != 0) {
            mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mMessageTextSize);
        }
        if (!TextUtils.isEmpty(mPositiveText)) {
            mBtnPositive.setText(mPositiveText);
            mBtnPositive.setVisibility(View.VISIBLE);
            mHaveButton = true;
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            mBtnNegative.setText(mNegativeText);
            mBtnNegative.setVisibility(View.VISIBLE);
            mHaveButton = true;
        }
        if (!mHaveButton) {
            mSpace.setVisibility(View.VISIBLE);
        }

        // -1 styles the negative button, 1 the positive one
        if (mButtonColor != -1) {
            if (mButtonColor == 1) {
                ButtonStyler.applyStyle(mBtnPositive);
            }
        } else {
            ButtonStyler.applyStyle(mBtnNegative);
        }

        // A value of 0, which getInt returns when the key is absent, keeps the gravity from the
        // layout.
        if (mMessageAlignment != 0) {
            mTvMessage.setGravity(mMessageAlignment);
        }

        // Resize the scroll view once the message has been measured
        Context context = getContext();
        // When the dialog has no context, no listener is set and the scroll view keeps its layout
        // height.
        if (context != null) {
            mTvMessage.setOnMeasureAfterListener(measuredHeight -> onMessageMeasured(context, measuredHeight));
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
            mButtonColor = bundle.getInt("buttoncolor");
            mMessageAlignment = bundle.getInt("message_alignment");
        }
    }

    /**
     * Writes straight to the view, so calling it before bindViews throws a NullPointerException.
     * If the title was empty at bind time, its view stays hidden even after this call.
     */
    public void setTitle(String text) {
        this.mTitle = text;

        mTvTitle.setText(mTitle);
    }

    public void setMessage(String text) {
        this.mMessage = text;

        // Like setTitle, this needs bindViews to have run first.
        mTvMessage.setText(mMessage);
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
        // Listeners are read once here, and a null positive listener leaves the button with no
        // click action.
        mBtnPositive.setOnClickListener(onPositiveListener);
        mBtnNegative.setOnClickListener(onNegativeListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_custom_prompt;
    }

    public static final class Builder extends BaseEasyDialog.Builder<Builder> {
        public final Bundle args = new Bundle();

        public Builder(Context ctx) {
            super(ctx);
            // Style the positive button by default
            args.putInt("buttoncolor", 1);
        }

        @Override
        public final EasyDialog createDialog() {
            PromptDialog dialog = new PromptDialog();
            dialog.setArguments(this.args);
            return dialog;
        }

        /**
         * Writes into args, so this takes effect only if called before createDialog().
         */
        public final void setTitle2(String title) {
            args.putString("title", title);
        }

        public final void setMessage2(String message) {
            args.putString("message", message);
        }

        /**
         * 1 styles the positive button, -1 the negative one, and other values neither. This
         * overrides the default of 1 written by the constructor.
         */
        public final void setButtonColor(int color) {
            args.putInt("buttoncolor", color);
        }

        /** A Gravity value for the message text, 1 centres it. */
        public final void setMessageAlignment(int gravity) {
            args.putInt("message_alignment", gravity);
        }
    }

}
