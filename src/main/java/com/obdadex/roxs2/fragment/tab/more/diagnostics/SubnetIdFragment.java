/*
 * Shows the network numbers in use and lets the user shift them to resolve conflicts. It draws one
 * number per allowed host, base_network_number plus the host index, with the count taken from
 * "max_host_count" (the key MasterLimitationFragment writes). Resolving moves the stored base up
 * by 12, or restarts it at 1 near the top of the range. It then disconnects every host in
 * App.instance.hostRoxsList and closes the page.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PrefsHolder;

import app.ble.HostRoxsHelper;
import app.util.AppHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;

public class SubnetIdFragment extends BasePopFragment {

    private LinearLayout mLlSubnetId;
    private Button mBtnResolveConflicts;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_subnet_id;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        addBackListener(view.findViewById(R.id.back_pop));

        mLlSubnetId = view.findViewById(R.id.ll_subnet_id);
        mBtnResolveConflicts = view.findViewById(R.id.btn_resolve_conflicts);

        // An unset base reads as -1. With the default count of 6, the labels are then -1 through
        // 4.
        int baseNumber = PrefsHolder.getInstance("").prefs
                .getInt("base_network_number", -1);
        int count = PrefsHolder.getInstance("").prefs
                .getInt("max_host_count", 6);

        // One label is added per host slot. For example, base 40 with count 3 shows 40, 41 and 42.
        for (int index = 0; index < count; index++) {
            TextView tvSubnet = new TextView(_mActivity);
            tvSubnet.setTextColor(AppHelper.getColorFromResource(R.color.text_dark));
            tvSubnet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tvSubnet.setText(String.valueOf(baseNumber + index));

            // Each label gets weight 1, so the labels share the row's spare width equally.
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            mLlSubnetId.addView(tvSubnet, tvParams);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnResolveConflicts.setOnClickListener(v -> resolveConflicts());
    }

    public static SubnetIdFragment newInstance() {
        Bundle args = new Bundle();

        SubnetIdFragment fragment = new SubnetIdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Resolve Multi-App Conflicts";
    }
    
    @Override
    public void initData() {
        super.initData();
    }
    
    public void resolveConflicts() {
        int baseNumber = PrefsHolder.getInstance("").prefs
                .getInt("base_network_number", -1);
        // Move the base 12 numbers up, starting over at 1 near the top of the range
        int resolvedBaseNumber = baseNumber + 18 > 254 ? 1 : baseNumber + 12;

        PrefsHolder.getInstance("").putInt(resolvedBaseNumber, "base_network_number");
        
        // The new base is stored before the hosts are disconnected.
        HostRoxsHelper.disconnectHosts(App.instance.hostRoxsList);

        back();
    }
}
