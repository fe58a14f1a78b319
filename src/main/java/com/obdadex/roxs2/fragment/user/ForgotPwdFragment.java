/*
 * Drives a two-step password reset. First, send checks the email and opens a captcha dialog that
 * targets this fragment; the entered captcha comes back through onActivityResult, and sendEmail
 * requests a code for that email. On success, sendEmail shows a sent-email dialog and reveals the
 * code-entry group. Second, next checks the code and the new password length, and resetPwd posts
 * code, email and new password. On success it stores the email, sets RESULT_OK as the fragment
 * result and goes back. mEmail is shared: it starts from the arguments and is later replaced by
 * the field's text.
 */
package com.obdadex.roxs2.fragment.user;

import app.listener.TextChangedListener;
import app.listener.ViewClickListener;

import app.callback.ConfirmAction;
import app.callback.StringResponseCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.Meta;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.view.dialog.CaptchaDialog;
import com.obdadex.roxs2.view.dialog.SentEmailDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import app.util3.RoxsUtils;
import app.util.EmailValidator;

import app.views.ViewHelper;
import app.api.ApiUrls;
import app.color.ColorResolver;
import com.lzy.okgo.model.Response;

/**
 * @description: 忘记密码页面
 */
public class ForgotPwdFragment extends BasePopFragment {

    /**
     * The same code is used as the captcha dialog's target request code and is matched in
     * onActivityResult, so only that dialog's OK result triggers a send.
     */
    public static final int REQUEST_CODE = 1000;
    private ImageView mImgBack;
    private EditText mEtEmail;
    private EditText mEtVerificationCode;
    private EditText mEtNewPwd;
    private Button mBtnConfirm;
    private TextView mTvSendResetCode;
    private Group mGroup;
    /**
     * Starts as the "email" argument used to prefill the field. popSentEmailDialog and resetPwd
     * overwrite it with the field's current text.
     */
    private String mEmail;

    public static ForgotPwdFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);
        ForgotPwdFragment fragment = new ForgotPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // If there are no arguments, mEmail stays null and the email field is not prefilled.
        if (getArguments() != null) {
            mEmail = getArguments().getString("email");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_forgot_pwd;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mImgBack = (ImageView) view.findViewById(R.id.img_back);
        mEtEmail = (EditText) view.findViewById(R.id.et_email);
        mEtVerificationCode = (EditText) view.findViewById(R.id.et_verification_code);
        mEtNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mTvSendResetCode = (TextView) view.findViewById(R.id.tv_send_reset_code);
        mGroup = view.findViewById(R.id.group);
        //填充Email
        showEditTextEmail();
    }

    @Override
    public void setListener() {
        super.setListener();
        addBackListener(mImgBack);
        mTvSendResetCode.setOnClickListener(onClickListener);
        mBtnConfirm.setOnClickListener(onClickListener);

        // Any edit resets the text to black, which undoes the error colour that send applies to a
        // malformed address.
        mEtEmail.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                mEtEmail.setTextColor(ColorResolver.getColor(_mActivity, R.color.black));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The captcha text arrives in the "img_code" extra and is sent together with the
            // current email field.
            String imgCode = data.getStringExtra("img_code");
            sendEmail(imgCode);
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
    }

    @Override
    public String getPageName() {
        return "Forgot Password";
    }

    /**
     * 点击事件的监听器
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    next();
                    break;
                case R.id.tv_send_reset_code:
                    send();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The code must be non-empty before the password is checked. Only when both checks pass does
     * resetPwd send anything.
     */
    private void next() {
        if (ViewHelper.isEmpty(mEtVerificationCode)) {
            TopMessageHelper.show(getString(R.string.verification_code_empty_error));
            return;
        }
        if (!passwordFormatCorrect(ViewHelper.getText(mEtNewPwd))) {
            TopMessageHelper.show(getString(R.string.pwd_format_error));
            return;
        }

        resetPwd();
    }

    private boolean passwordFormatCorrect(String pwd) {
        // Only the length is checked, counted in UTF-16 chars. For example, "abc12" (5) is
        // rejected, 6 to 20 is accepted, and 21 is rejected.
        return pwd.length() >= 6 && pwd.length() <= 20;
    }

    private void send() {
        // An empty field and a malformed address get different messages, and only a malformed one
        // is coloured as an error. Passing both checks opens the captcha dialog; the email request
        // waits for its result.
        if (TextUtils.isEmpty(ViewHelper.getText(mEtEmail))) {
            TopMessageHelper.show(getString(R.string.please_input_your_email));
            return;
        }
        if (!isEmail()) {
            mEtEmail.setTextColor(ColorResolver.getColor(_mActivity, R.color.c_error_field_border_color));
            TopMessageHelper.show(getString(R.string.input_correct_email));
            return;
        }

        popDialog();
    }

    private boolean isEmail() {
        return EmailValidator.isValid(ViewHelper.getText(mEtEmail));
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        String code = ViewHelper.getText(mEtVerificationCode);
        // mEmail is refreshed from the field, so the same submitted email is sent and later stored
        // on success.
        mEmail = ViewHelper.getText(mEtEmail);
        PostRequest<Result> request = new PostRequest<Result>(ApiUrls.resetPasswordUrl)
                .tag(this)
                .params("code", code, new boolean[0])
                .params("email", mEmail, new boolean[0])
                .params("new_password", ViewHelper.getText(mEtNewPwd), new boolean[0]);
        request.execute(new ConfirmAction<Result>(_mActivity, false, false) {
            @Override
            public void onResponse(Response<Result> response) {
                Meta meta = response.body.meta;
                // Any code other than 200 shows the server's message and leaves the page open.
                if (meta.code == 200) {
                    RoxsUtils.saveEncodedKeys(mEmail, "");
                    nextPage();
                } else {
                    validationError(meta.message);
                }
            }
        });
    }

    private void nextPage() {
        TopMessageHelper.show(getString(R.string.reset_success));
        // The result is set before back(), so the caller receives RESULT_OK with an empty Bundle
        // when this page is popped.
        setFragmentResult(Activity.RESULT_OK, new Bundle());
        back();
    }


    /**
     * 重置密码功能
     *
     * @param imgCode 通过验证码
     */
    private void sendEmail(String imgCode) {
        // Sends the email and captcha text as a GET. Codes 200 and 404 are checked separately, and
        // any other code shows nothing.
        GetRequest<Result> request = new GetRequest<Result>(ApiUrls.resetPasswordUrl)
                .tag(this)
                .params("email", ViewHelper.getText(mEtEmail), new boolean[0])
                .params("img_code", imgCode, new boolean[0]);
        request.execute(new StringResponseCallback<Result>() {
            @Override
            public void onResponse(Response<Result> response) {
                Result result = response.body;
                if (result.meta.code == 200) {
                    popSentEmailDialog();
                    countDown();
                }
                Meta meta = result.meta;
                if (meta.code == 404) {
                    userNotExist(meta.message);
                }

            }
        });

    }

    /**
     * @param message msg内容
     */
    private void validationError(String message) {
        TopMessageHelper.show(message);
    }


    /**
     * 输入验证码
     */
    private void popDialog() {
        CaptchaDialog dialog = (CaptchaDialog) new CaptchaDialog.Builder(_mActivity).build();
        // The target fragment and request code route the dialog's result back to onActivityResult.
        dialog.setTargetFragment(this, REQUEST_CODE);
        dialog.show(getFragmentManager());
    }

    private void popSentEmailDialog() {
        mEmail = ViewHelper.getText(mEtEmail);
        SentEmailDialog.SentEmailDialogBuilder builder = new SentEmailDialog.SentEmailDialogBuilder(_mActivity);
        builder.bundle.putString("email", mEmail);
        SentEmailDialog dialog = (SentEmailDialog) builder.build();
        dialog.show(getFragmentManager());
    }

    /**
     * 倒计时
     */
    private void countDown() {
        // After a successful send, the send link is hidden, the group is shown and the email field
        // is disabled. That keeps resetPwd reading the same email the code was sent to.
        mTvSendResetCode.setVisibility(View.GONE);
        mGroup.setVisibility(View.VISIBLE);
        mEtEmail.setEnabled(false);
    }

    private void showEditTextEmail() {
        // Called from initView, so it depends on initData having already set mEmail.
        if (mEmail != null) {
            mEtEmail.setText(mEmail);
        }
    }

    private void userNotExist(String message) {
        TopMessageHelper.show(message);
    }
}
