/*
 * Edits the maximum host count stored under "max_host_count", which defaults to 6, using an
 * add/subtract control. Saving stores the number, disconnects every host in
 * App.instance.hostRoxsList, then closes the page.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.prefs.PrefsHolder;

import app.ble.HostRoxsHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;

public class MasterLimitationFragment extends BasePopFragment {

    private AddSubtractViewDialog mAddSubtractView;
    private Button mBtnSave;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_master_limitation;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        addBackListener(view.findViewById(R.id.back_pop));
        mAddSubtractView = view.findViewById(R.id.add_sub_view);
        mBtnSave = view.findViewById(R.id.btn_save);

        // The control is bounded to 1 through 6 and moves one at a time, matching the stored
        // default of 6.
        mAddSubtractView.minValue = 1;
        mAddSubtractView.buyMax = 6;
        mAddSubtractView.step = 1;
        mAddSubtractView.baseStep = 1;

        // Falls back to 6 when the key has never been written.
        int number = PrefsHolder.getInstance("").prefs
                .getInt("max_host_count", 6);
        mAddSubtractView.setNumber(number);
    }

    @Override 
    public void setListener() {
        super.setListener();
        mBtnSave.setOnClickListener(v -> save());
    }

    public static MasterLimitationFragment newInstance() {
        Bundle args = new Bundle();

        MasterLimitationFragment fragment = new MasterLimitationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Rox Master Limitation";
    }

    public void save() {
        // The new count is written before the hosts are disconnected, and the page closes only
        // after both steps.
        PrefsHolder.getInstance("").putInt(mAddSubtractView.getNumber(), "max_host_count");

        HostRoxsHelper.disconnectHosts(App.instance.hostRoxsList);

        back();
    }

}
