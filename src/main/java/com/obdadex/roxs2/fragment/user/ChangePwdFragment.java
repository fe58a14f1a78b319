/*
 * Lets a user change their password. The old entry must equal the value stored under klk3 after
 * StringCodec.decode, and the new one must be 6 to 20 characters and match the confirmation. Only
 * then is a PATCH request sent to CHANGE_PWD_URL, and a 200 response replaces the host activity
 * with LoginActivity. A watcher on the confirmation field gives early mismatch feedback, and both
 * the next button and the static handleNextClick lead into next().
 */
package com.obdadex.roxs2.fragment.user;

import app.listener.TextChangedListener;

import app.views.ViewHelper;

import app.callback.ConfirmAction;

import app.api.ApiUrls;

import app.codec.StringCodec;

import com.lzy.okgo.model.Response;

import app.prefs.PrefsHolder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.LoginActivity;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.lzy.okgo.request.PatchRequest;

public class ChangePwdFragment extends BasePopFragment {

    private EditText mEtPwdOld;
    private EditText mEtPwdNew;
    private EditText mEtPwdConfirm;

    private Button mBtnNext;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mEtPwdOld = view.findViewById(R.id.et_pwd_old);
        mEtPwdNew = view.findViewById(R.id.et_pwd_new);
        mEtPwdConfirm = view.findViewById(R.id.et_pwd_confirm);
        mBtnNext = view.findViewById(R.id.btn_next);

        super.addBackListener(view.findViewById(R.id.iv_back));
    }

    @Override
    public void setListener() {
        mBtnNext.setOnClickListener(this::applyNext);

        // Only checks once the confirmation reaches the new password's length, so partial typing
        // shows nothing. For example, with new "abcdef", typing "abcdeg" shows the mismatch
        // message at 6 characters, but "abcde" shows nothing. The length test uses the raw text,
        // while the comparison uses the trimmed text.
        mEtPwdConfirm.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == ViewHelper.getText(mEtPwdNew).length()) {
                    if (!ViewHelper.getText(mEtPwdNew).equals(s.toString().trim())) {
                        TopMessageHelper.show(getString(R.string.register_password_not_consistent));
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own message: old password
     * against the stored value, then the new password's length, then the confirmation match. No
     * request is sent unless all three pass.
     */
    private void next() {
        String pwdFromLocal = StringCodec.decode(PrefsHolder.get("").prefs.getString("klk3", ""));
        String pwdOld = ViewHelper.getText(mEtPwdOld);
        if (!pwdFromLocal.equals(pwdOld)) {
            TopMessageHelper.show(getString(R.string.test_correct_pwd));
            return;
        }

        String pwdNew = ViewHelper.getText(mEtPwdNew);
        String pwdConfirm = ViewHelper.getText(mEtPwdConfirm);
        if (!passwordFormatCorrect(pwdNew)) {
            TopMessageHelper.show(getString(R.string.register_password_character_limit));
            return;
        }

        if (!pwdNew.equals(pwdConfirm)) {
            TopMessageHelper.show(getString(R.string.register_password_not_consistent));
            return;
        }

        changePwd();
    }

    /**
     * Finishes the host activity after starting LoginActivity, so back does not return to this
     * screen.
     */
    private void goLoginPage() {
        Intent intent = new Intent(_mActivity, LoginActivity.class);
        startActivity(intent);
        _mActivity.finish();
    }

    /**
     * Password format check: 6-20 characters.
     *
     * @param password raw credential
     * @return true if credential meets the rule (inclusive)
     */
    private boolean passwordFormatCorrect(String password) {
        // Bounds are inclusive: 5 characters fails, and 6 and 20 pass, while 21 fails.
        final int min = 6;
        final int max = 20;
        return password.length() >= min && password.length() <= max;
    }

    /**
     * Updates the member's password, then returns to the login page on success.
     */
    private void changePwd() {
        String url = ApiUrls.CHANGE_PWD_URL;
        // Both the old and new values are re-read from the fields at send time. tag(this) marks
        // the request with this fragment.
        PatchRequest<Result> request = new PatchRequest<Result>(url)
                .tag(this)
                .params("password", ViewHelper.getText(mEtPwdOld), new boolean[0])
                .params("new_password", ViewHelper.getText(mEtPwdNew), new boolean[0]);
        request.execute(new ConfirmAction<Result>(_mActivity) {
            @Override
            public void onSuccess(Response<Result> response) {
                Result result = response.body;
                // A null body is ignored. Only meta code 200 leads to the login page, and this
                // callback takes no action for any other code.
                if (result == null) return;

                int code = result.meta.code;
                if (code == 200) {
                    goLoginPage();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Change Password";
    }

    @Override
    public int getNavigationBarColor() {
        return R.color.white;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_change_pwd;
    }

    private void applyNext(View v) {
        next();
    }

    public static ChangePwdFragment newInstance() {
        // The arguments bundle is empty; this screen takes no input through arguments.
        Bundle args = new Bundle();

        ChangePwdFragment fragment = new ChangePwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Entry point of TertiaryViewClickRouter (kind 7): the next button. */
    public static void handleNextClick(ChangePwdFragment fragment, View v) {
        // Runs next() directly, with the same checks and request as a button click.
        fragment.next();
    }
}
