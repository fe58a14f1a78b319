/*
 * Runs the account deletion flow. checkInput validates the email and password fields and opens a
 * confirmation prompt. Its confirm button starts a DELETE request with both values, and the
 * response handler shows a completion dialog. That dialog's OK button goes to finishAndLogout,
 * which clears the stored login state and opens LoginActivity in a new task. The steps run as a
 * chain of callbacks, so no request is sent until the user has passed validation and confirmed in
 * the prompt.
 */
package com.obdadex.roxs2.fragment.user;

import app.listener.ViewClickListener;

import app.callback.ConfirmAction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.LoginActivity;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.lzy.okgo.request.DeleteRequest;

import app.views.ViewHelper;
import app.prefs.PrefsHolder;
import app.api.ApiUrls;
import com.lzy.okgo.model.Response;
import app.util.EmailValidator;

public class DeleteAccountFragment extends BasePopFragment {


    private CustomNavigatorBar mNavBar;
    private EditText mEtEmail;
    private EditText mEtPwd;
    private Button mBtnDeleteAccount;
    private Button mBtnCancel;

    public static DeleteAccountFragment newInstance() {
        Bundle args = new Bundle();
        DeleteAccountFragment fragment = new DeleteAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_delete_account;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavBar = view.findViewById(R.id.nav_bar);
        mEtEmail = view.findViewById(R.id.et_email);
        mEtPwd = view.findViewById(R.id.et_pwd);
        mBtnDeleteAccount = view.findViewById(R.id.btn_delete_account);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        // The password hint comes from R.string.enter, lowercased in the default locale, with only
        // its first code point title-cased. For example, "ENTER" becomes "enter" and then "Enter".
        // Working on code points keeps a leading surrogate pair whole, and the length check skips
        // an empty string.
        String hint = getString(R.string.enter).toLowerCase();
        // 首字母大写
        if (hint.length() != 0) {
            int first = hint.codePointAt(0);
            int titleCase = Character.toTitleCase(first);
            if (first != titleCase) {
                hint = new StringBuilder().appendCodePoint(titleCase)
                        .append(hint.substring(Character.charCount(first))).toString();
            }
        }
        mEtPwd.setHint(hint);
        addBackListener(mNavBar.getLeftImageView());
    }

    @Override
    public void setListener() {
        super.setListener();
        // Both buttons share one listener, which dispatches on the clicked view's id.
        mBtnDeleteAccount.setOnClickListener(onClickListener);
        mBtnCancel.setOnClickListener(onClickListener);
    }


    /**
     * 点击事件的监听器
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    pop();
                    break;
                case R.id.btn_delete_account:
                    checkInput();
                    break;
            }
        }
    };

    /**
     * The checks run in order and the first failure shows a top message and stops. For example, a
     * valid email with an empty password shows only the password error. Only when both checks pass
     * is the keyboard hidden and the prompt shown; no request is sent at this step.
     */
    private void checkInput() {
        if (!isEmail()) {
            TopMessageHelper.show(getString(R.string.input_correct_email));
        } else if (ViewHelper.isEmpty(mEtPwd)) {
            TopMessageHelper.show(getString(R.string.pwd_empty_error));
        } else {
            hideSoftInput();
            deleteAccountPrompt();

        }
    }

    private boolean isEmail() {
        return EmailValidator.isValid(ViewHelper.getText(mEtEmail));
    }

    /**
     * The field text is read when this runs, so the request carries what the fields hold at the
     * moment confirm is tapped. tag(this) ties the request to this fragment so OkGo can cancel it
     * by tag. The onResponse override goes to the success dialog without inspecting the body.
     */
    private void deleteAccount() {
        DeleteRequest<String> request = new DeleteRequest<String>(ApiUrls.deleteAccountUrl)
                .tag(this)
                .params("email", ViewHelper.getText(mEtEmail), new boolean[0])
                .params("password", ViewHelper.getText(mEtPwd), new boolean[0]);
        request.execute(new ConfirmAction<String>(_mActivity, false, false) {
            @Override
            public void onResponse(Response<String> response) {
                deleteAccountSuccess();
            }
        });
    }



    @Override
    public String getPageName() {
        return "Delete Account";
    }

    private void deleteAccountPrompt() {
        final PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage(getString(R.string.delete_account_prompt_message));
        builder.setButtonColor(1);
        final PromptDialog dialog = (PromptDialog) builder.build();
        String text = getString(R.string.confirm);
        // A non-empty label is padded with two spaces on each side, so "OK" becomes "  OK  ". A
        // null or empty label is passed through unchanged.
        dialog.setPositiveButton(text == null || text.isEmpty() ? text : "  " + text + "  ", (v -> {
            deleteAccountConfirmed(dialog, v);
        }));
        text = getString(R.string.cancel);
        dialog.setNegativeButton(text == null || text.isEmpty() ? text : "  " + text + "  ", (v ->
                dialog.dismissAllowingStateLoss()));
        dialog.show(getFragmentManager());

    }

    /**
     * The request is started before the prompt is dismissed. Its outcome arrives through the
     * callback set up in deleteAccount, not through this dialog.
     */
    private void deleteAccountConfirmed(PromptDialog dialog, View v) {
        deleteAccount();
        dialog.dismissAllowingStateLoss();
    }

    private void deleteAccountSuccess() {
        final PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle(getString(R.string.delete_account_complete_title));
        builder.setMessage(getString(R.string.delete_account_complete_content));
        builder.setButtonColor(1);
        final PromptDialog dialog = (PromptDialog) builder.build();
        dialog.setNegativeButton(getString(R.string.ok), (v -> {
            finishAndLogout(dialog, v);
        }));
        dialog.show(getFragmentManager());
    }

    /**
     * Dismisses the dialog, deletes the cached "token" file and removes two preference entries,
     * then starts LoginActivity. FLAG_ACTIVITY_CLEAR_TASK combined with FLAG_ACTIVITY_NEW_TASK
     * clears the existing task, so Back cannot return to these screens.
     */
    private void finishAndLogout(PromptDialog dialog, View v){
        dialog.dismissAllowingStateLoss();
        // 清空登录态
        ACache aCache = ACache.get();
        aCache.cacheManager.getFile("token").delete();
        PrefsHolder.get("").preferences.edit().remove("m1k").apply();
        PrefsHolder.get("").preferences.edit().remove("klk3").apply();
        Intent intent = new Intent(_mActivity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Entry point of PromptActionClickListener (kind 6): the button of the deleted-account dialog. */
    public static void confirmDeleteSuccess(DeleteAccountFragment fragment, PromptDialog dialog, View v) {
        // Static delegate that lets code outside this class run the private logout path, given a
        // fragment instance.
        fragment.finishAndLogout(dialog, v);
    }
}
