/*
 * Shows one JSON string in a JsonTextView inside a dialog that has a single dismiss button. The
 * Builder keeps caller-supplied keys in a Bundle and attaches it as the arguments of each dialog
 * it creates. onCreate copies the "message" entry into mMessage, and bindViews hands that value to
 * the view.
 */
package com.obdadex.roxs2.view.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.JsonTextView;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

import me.yokeyword.fragmentation.SupportActivity;

public class JsonTextDialog extends BaseCustomDialog {

    private Button mBtnPositive;
    private String mMessage = "";

    private JsonTextView mJsonText;

    public void dismissOnClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void bindViews(View rootView) {
        mJsonText = rootView.findViewById(R.id.json_text);
        mBtnPositive = rootView.findViewById(R.id.btn_positive);
        // setFlags replaces the paint's whole flag set, so the button text is underlined and
        // anti-aliased with every other paint flag cleared.
        mBtnPositive.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        mJsonText.setJson(mMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the arguments exist but lack "message", getString returns null, and that null
            // replaces the empty default.
            mMessage = bundle.getString("message");
        }
    }

    @Override
    public void setViews() {
        mBtnPositive.setOnClickListener(this::dismissOnClick);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_custom_prompt5;
    }

    public static final class Builder extends BaseEasyDialog.Builder<Builder> {
        /**
         * Keys must be put into args before createDialog() is called; onCreate reads only "message".
         */
        public final Bundle args = new Bundle();

        public Builder(SupportActivity ctx) {
            super(ctx);
        }

        @Override
        public final EasyDialog createDialog() {
            JsonTextDialog dialog = new JsonTextDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

}
