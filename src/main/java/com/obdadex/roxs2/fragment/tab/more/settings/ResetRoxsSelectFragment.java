/*
 * Entry screen of the reset flow with two cards. card1 opens ResetRoxsFragment directly, while
 * card2 opens the instruction screen ResetRoxsOption2Fragment first. ResetRoxsFragment.quit pops
 * back to this class, so both paths return here.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.view.CustomNavigatorBar;

import app.listener.ViewClickListener;

public class ResetRoxsSelectFragment extends BasePopFragment {

    private CustomNavigatorBar mNavBar;
    private CardView mCard1;
    private CardView mCard2;

    public static ResetRoxsSelectFragment newInstance() {
        return new ResetRoxsSelectFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reset_roxs_select;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mCard1 = view.findViewById(R.id.card1);
        mCard2 = view.findViewById(R.id.card2);
        mNavBar = view.findViewById(R.id.nb);
        addBackListener(mNavBar.getLeftImageView());
    }

    @Override
    public void setListener() {
        super.setListener();
        mCard1.setOnClickListener(onClickListener);
        // Both cards share one listener that branches on the view id; any other id does nothing.
        mCard2.setOnClickListener(onClickListener);
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.card1) {
                start(ResetRoxsFragment.newInstance(), 1);
            } else if (v.getId() == R.id.card2) {
                start(ResetRoxsOption2Fragment.newInstance(), 1);
            }
        }
    };

    @Override
    public String getPageName() {
        return "Reset ROX";
    }
}
