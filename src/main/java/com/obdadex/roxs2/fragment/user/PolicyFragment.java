/*
 * Shows the fixed policy layout. Its only behaviour is the back listener attached to the iv_png
 * view in initView, and getPageName reports "Policy".
 */
package com.obdadex.roxs2.fragment.user;

import android.os.Bundle;
import android.view.View;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;

public class PolicyFragment extends BasePopFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_policy;
    }

    @Override
    public String getPageName() {
        return "Policy";
    }

    public static PolicyFragment newInstance() {
        return new PolicyFragment();
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        super.addBackListener(parentView.findViewById(R.id.iv_png));
    }
}
