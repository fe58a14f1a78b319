/*
 * Pop-up screen that shows one message: newInstance stores it in the arguments, initData reads it
 * back, and initView puts it in the message text view, so initData must run before initView.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;

public class WalkThroughFragment extends BasePopFragment {
    private TextView mTvMessage;
    private String mMsg;

    public static WalkThroughFragment newInstance(String message) {
        Bundle args = new Bundle();
        WalkThroughFragment fragment = new WalkThroughFragment();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        if (getArguments() != null) {
            // Stays null when no message was stored, and setText then shows empty text.
            mMsg = getArguments().getString("message");
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mTvMessage = view.findViewById(R.id.tv_message);
        mTvMessage.setText(mMsg);
    }

    @Override
    public void setListener() {
        // Adds no listener of its own.
        super.setListener();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_walk_through;
    }

}
