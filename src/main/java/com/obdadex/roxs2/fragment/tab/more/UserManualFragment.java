/*
 * Pop-up screen with a single styled text that opens the user manual PDF in another app through an
 * ACTION_VIEW intent. initView also wires the back button, and setListener registers this fragment
 * as the text's click listener.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;

import app.views.ViewHelper;

public class UserManualFragment extends BasePopFragment implements View.OnClickListener {
    private TextView mTvDownloadManual;

    public static UserManualFragment newInstance() {
        // The arguments bundle is empty; it only ensures that getArguments is not null.
        Bundle args = new Bundle();
        UserManualFragment fragment = new UserManualFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "UserManual";
    }

    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
        mTvDownloadManual = view.findViewById(R.id.tv_download_manual);
        ViewHelper.applyStyle(mTvDownloadManual);

        addBackListener(view.findViewById(R.id.imgb_back));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_user_manual;
    }

    @Override
    public void setListener() {
        mTvDownloadManual.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Only the download text is given this listener, so any other id falls to the default
        // branch and does nothing.
        switch (v.getId()) {
            case R.id.tv_download_manual:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://downloads.example/manuals/user_manual.pdf"));
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
