/*
 * A screen for finding new devices to sync. It reuses the base add-device fragment and supplies
 * its own layout and a formatted search message. It reports the SYNC search type through
 * getSearchType, while the search itself and any results come from the base class.
 */
package com.obdadex.roxs2.fragment.product;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util3.AppConstants;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.fragment.base.BaseAddRoxsFragment;

public class SyncNewRoxsFragment extends BaseAddRoxsFragment {

    public static SyncNewRoxsFragment newInstance() {
        Bundle args = new Bundle();
        SyncNewRoxsFragment fragment = new SyncNewRoxsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sync_new_roxs;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(AppConstants.format(getString(R.string.msg_search_new_roxs)));
    }

    @Override
    public BleSearchManager.SearchType getSearchType() {
        return BleSearchManager.SearchType.SYNC;
    }
}
