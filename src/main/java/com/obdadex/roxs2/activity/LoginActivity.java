/*
 * Hosts the login screen by placing a LoginFragment into the fl_container layout.
 */
package com.obdadex.roxs2.activity;

import android.os.Bundle;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.fragment.user.LoginFragment;

public class LoginActivity extends BaseContentActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Adds the fragment only if none is present yet, so a restored fragment is not duplicated.
        if (findFragment(LoginFragment.class) == null) {
            loadRootFragment(R.id.fl_container, LoginFragment.newInstance());
        }
    }
}
