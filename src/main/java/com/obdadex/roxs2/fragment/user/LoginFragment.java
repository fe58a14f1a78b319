/*
 * Runs the sign-in screen. initView binds the views and fills the email and password fields
 * through restoreAccount. setListener sends clicks to signIn, forgotPwd or createAccount. It uses
 * the views bound in initView, so it relies on initView having run first. signIn checks the input
 * and calls login, which posts the credentials. On success, login may wipe the previous account's
 * session and cache, then reports device use, saves the login and hands over to WelcomeActivity.
 */
package com.obdadex.roxs2.fragment.user;

import com.blankj.utilcode.util.DeviceUtils;
import app.listener.ViewClickListener;

import app.callback.ConfirmAction;

import app.api.ApiUrls;

import app.views.ViewHelper;

import app.prefs.PrefsHolder;

import app.crypto.StringCipher;

import app.util.EmailValidator;
import app.util3.RoxsUtils;

import app.log.Logger3;

import com.lzy.okgo.model.Response;

import app.session.SessionCache;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.WelcomeActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.Login;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends BasePopFragment {

    /**
     * Request code for the forgot-password screen. onFragmentResult reacts only to a result
     * carrying this code.
     */
    public static final int REQUEST_CODE = 1000;

    private ImageView mImgLogo;
    private EditText mEtEmail;
    private EditText mEtPwd;
    private Button mBtnSignIn;
    private TextView mTvForgotPassword;
    private Button mBtnCreateAccount;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    public String getPageName() {
        return "Login";
    }

    /**
     * The Bundle is empty; the screen needs no arguments.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        super.initView(parentView, savedInstanceState);
        mImgLogo = parentView.findViewById(R.id.img_logo);
        mEtEmail = parentView.findViewById(R.id.et_email);
        mEtPwd = parentView.findViewById(R.id.et_pwd);
        mBtnSignIn = parentView.findViewById(R.id.btn_sign_in);
        mTvForgotPassword = parentView.findViewById(R.id.tv_forgot_password);
        mBtnCreateAccount = parentView.findViewById(R.id.btn_create_account);
        // Runs after the EditTexts are bound, because restoreAccount writes into them.
        restoreAccount();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only an OK result from the forgot-password flow clears the password field. The email
        // field keeps its text.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mEtPwd.setText("");
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnSignIn.setOnClickListener(onClickListener);
        mTvForgotPassword.setOnClickListener(onClickListener);
        mBtnCreateAccount.setOnClickListener(onClickListener);
        // Returning true consumes the long press, so the logo gets no ordinary click after it.
        mImgLogo.setOnLongClickListener(v -> {
            fillMyAccount();
            return true;
        });
    }

    @SuppressLint("NonConstantResourceId")
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_sign_in) {
                signIn();
            } else if (id == R.id.tv_forgot_password) {
                forgotPwd();
            } else if (id == R.id.btn_create_account) {
                createAccount();
            }
        }
    };

    private void fillMyAccount(){
    }

    /**
     * Reads the masked email stored under "m1k" and the masked password under "klk3", and passes
     * each through StringCipher.unmask. If no email is stored, it returns and both fields stay as
     * they are. The password is restored only when an email was found.
     */
    private void restoreAccount() {
        String account = PrefsHolder.get("").preferences.getString("m1k", "");
        if (TextUtils.isEmpty(account)) {
            return;
        }
        mEtEmail.setText(StringCipher.unmask(account));
        String pwd = PrefsHolder.get("").preferences.getString("klk3", "");
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        mEtPwd.setText(StringCipher.unmask(pwd));
    }

    private void createAccount() {
        start(SendEmailFragment.newInstance());
    }

    private void forgotPwd() {
        // Passes the email currently typed to the forgot-password screen. REQUEST_CODE routes that
        // screen's result back to onFragmentResult.
        startForResult(ForgotPwdFragment.newInstance(ViewHelper.getText(mEtEmail)), REQUEST_CODE);
    }

    /**
     * Posts the typed email and password as form parameters to ApiUrls.loginUrl. The request is
     * tagged with this fragment. Only success is handled here.
     */
    private void login() {
        ((PostRequest<Result<Login>>) ((PostRequest<Result<Login>>) ((PostRequest<Result<Login>>) new PostRequest<Result<Login>>(ApiUrls.loginUrl)
                .tag(this))
                .params("email", ViewHelper.getText(mEtEmail)))
                .params("password", ViewHelper.getText(mEtPwd)))
                .execute(new ConfirmAction<Result<Login>>(_mActivity, false, false) {
                    @Override
                    public void onSuccess(Response<Result<Login>> response) {
                        // Reads the email field again when the response arrives, rather than
                        // reusing the value that was sent.
                        String input = ViewHelper.getText(mEtEmail);
                        String storedKey = RoxsUtils.getStoredKey();
                        if (!input.equals(storedKey)) {
                            // Another account signs in: drop the previous account's session and cached files
                            SessionCache.Store.instance.reset(null, null);
                            // The cache is emptied in three steps: in-memory entries, then the
                            // size counter set to 0, then the files in the cache directory.
                            ACache.CacheManager manager = ACache.getInstance().manager;
                            manager.entries.clear();
                            manager.cacheSize.set(0L);
                            // listFiles returns null when the directory is missing or unreadable,
                            // hence the check. A file that fails to delete is skipped silently.
                            File[] files = manager.cacheDir.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }
                        // Called before saveLoginInfo, with the same typed email.
                        uploadUsersUsed(input);
                        Login result = response.body.data;
                        Login.UserBean user = result.user;
                        // Stores the server token, the uid, the typed email and password, the
                        // avatar, the nickname and the whole user bean.
                        RoxsUtils.saveLoginInfo(result.token,
                                user.uid,
                                input,
                                ViewHelper.getText(mEtPwd),
                                user.avatar,
                                user.nickname,
                                user);

                        // Finishing the host activity means Back from the welcome screen cannot
                        // return to login.
                        WelcomeActivity.start(_mActivity);
                        _mActivity.finish();
                    }
                });
    }

    /**
     * Checks the email format first, then the password. Only the first failure shows a message,
     * and no request is sent. The keyboard is hidden only when both checks pass.
     */
    private void signIn() {
        if (!isEmail()) {
            TopMessageHelper.show(getString(R.string.email_informat_is_wrong));
            return;
        }
        if (ViewHelper.isEmpty(mEtPwd)) {
            TopMessageHelper.show(getString(R.string.psd_cannot_be_empty));
            return;
        }
        hideSoftInput();
        login();
    }

    private boolean isEmail() {
        return EmailValidator.isValid(ViewHelper.getText(mEtEmail));
    }

    /**
     * Skips the request when the typed email equals App.instance.processName. Otherwise it posts
     * JSON with the unique device id and the app start time as a decimal string, for example
     * {"dev_uid": "...", "ts": "1700"}. UploadUsersCallback only logs the reply.
     */
    public void uploadUsersUsed(String input) {
        if (input.equals(App.instance.processName)){
            Logger3.info("本次打开App, 登录相同的账号，不请求接口");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("dev_uid", DeviceUtils.getUniqueDeviceId());
        map.put("ts", Long.toString(App.instance.getStartTime()));
        JSONObject article = new JSONObject(map);

        new PostRequest<String>(ApiUrls.uploadUrl)
                .upJson(article)
                .execute(new UploadUsersCallback());
    }
}
