/*
 * Reads the e-mail and the two password fields and checks them in a fixed order, stopping at the
 * first failure. When all checks pass, it packs the e-mail and password into a RegisterInfo and
 * pushes CompletePersonalFragment. The back image is wired through the base class's
 * addBackListener, and the next button calls next.
 */
package com.obdadex.roxs2.fragment.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.brightness.DialogActionListener;
import app.views.ViewHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.user.RegisterInfo;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import app.util.EmailValidator;

/**
 * First step of creating an account: the e-mail and the password. Both go on in a RegisterInfo to
 * CompletePersonalFragment, which shows the e-mail; PersonalTagsFragment sends them with the
 * register request.
 */
public class SendEmailFragment extends BasePopFragment {

    private EditText mEtEmail;
    private EditText mEtPwd;
    private EditText mEtPwdConfirm;
    private Button mBtnNext;

    public static SendEmailFragment newInstance() {
        return new SendEmailFragment();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mEtEmail = view.findViewById(R.id.et_email);
        mEtPwd = view.findViewById(R.id.et_pwd);
        mEtPwdConfirm = view.findViewById(R.id.et_pwd_confirm);
        mBtnNext = view.findViewById(R.id.btn_next);
        super.addBackListener(view.findViewById(R.id.img_back));
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnNext.setOnClickListener(v -> next());
    }

    /**
     * An empty field and a malformed address get different messages; the password takes 6 to 20
     * characters and must be typed the same twice.
     */
    private void next() {
        String email = ViewHelper.getText(mEtEmail);
        String pwd = ViewHelper.getText(mEtPwd);
        if (TextUtils.isEmpty(email)) {
            TopMessageHelper.show(getString(R.string.please_input_your_email));
            return;
        }
        // Only the malformed-address case uses a dialog that must be dismissed; the other failures
        // use TopMessageHelper.
        if (!EmailValidator.isValid(email)) {
            showPrompt(getString(R.string.email_informat_is_wrong));
            return;
        }
        // Length counts UTF-16 chars: a 5-char or a 21-char password fails, and 6 to 20 passes.
        // This runs before the confirmation check, so a wrong length is reported even when the two
        // fields also differ.
        if (pwd.length() < 6 || pwd.length() > 20) {
            TopMessageHelper.show(getString(R.string.register_password_character_limit));
            return;
        }
        // Compared with equals, so any difference in the returned text fails.
        if (!pwd.equals(ViewHelper.getText(mEtPwdConfirm))) {
            TopMessageHelper.show(getString(R.string.register_password_not_consistent));
            return;
        }
        RegisterInfo info = new RegisterInfo();
        info.email = email;
        info.pwd = pwd;
        // Only the next page is opened here; nothing is sent to the server from this fragment.
        start(CompletePersonalFragment.newInstance(info));
    }

    private void showPrompt(String message) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(message);
        PromptDialog dialog = (PromptDialog) builder.build();
        dialog.setPositiveButton(getString(R.string.ok), new DialogActionListener(dialog, 4));
        dialog.show(getFragmentManager());
    }

    /**
     * Allowing state loss lets a late tap close the prompt even after the host's state was saved.
     */
    public static void dismissPromptDialog(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public String getPageName() {
        return "Create Account \u2013 Email";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_send_email;
    }
}
