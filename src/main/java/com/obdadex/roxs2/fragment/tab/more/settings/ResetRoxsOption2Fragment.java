/*
 * Instruction screen of the reset flow. Its Start Reset button pushes a new ResetRoxsFragment, and
 * the nav bar's left image acts as back through addBackListener.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.view.CustomNavigatorBar;

import app.listener.ViewClickListener;

public class ResetRoxsOption2Fragment extends BasePopFragment {

    private CustomNavigatorBar mNavBar;
    private Button mBtnStartReset;

    public static ResetRoxsOption2Fragment newInstance() {
        return new ResetRoxsOption2Fragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reset_roxs_option2;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mBtnStartReset = view.findViewById(R.id.btn_start_reset);
        mNavBar = view.findViewById(R.id.nb);
        // Needs mNavBar bound on the line above, because the left image is fetched from it.
        addBackListener(mNavBar.getLeftImageView());
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnStartReset.setOnClickListener(onClickListener);
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.btn_start_reset) {
                // Start Reset 按钮
                ResetRoxsFragment fragment = ResetRoxsFragment.newInstance();
                // Leads to the same reset page as the first card on the select screen, and quit on
                // that page pops back past this screen to ResetRoxsSelectFragment.
                start(fragment, 1);
            }
        }
    };

    @Override
    public String getPageName() {
        return "Reset ROX – Instruction";
    }
}
