package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.view.CountdownView;
import com.google.android.material.sidesheet.SideSheetBehavior;

import theme.SettingsCallback;

// 同一个类实现三种回调，owner 的类型随所用的回调而定
public final class LedProgramCallback implements CountdownView.OnTimerTickListener, OtaFragment.StoragePermissionCallback, SettingsCallback {

    /**
     * Must be an OtaFragment for onResult, a SideSheetBehavior for onViewClick, or a
     * GameLedProgramActivity.GroupAdapter for onTick. Any other type throws ClassCastException.
     */
    public final Object owner;
    /**
     * Passed unchanged to each forwarded call.
     */
    public final int index;

    public LedProgramCallback(int id, Object activity) {
        owner = activity;
        index = id;
    }

    @Override
    public void onResult(boolean denied) {
        OtaFragment.selectFwPermissionBridge((OtaFragment) owner, index, denied);
    }

    @Override
    public boolean onViewClick(View v) {
        SideSheetBehavior frameLayoutSideSheetBehavior = (SideSheetBehavior) owner;
        frameLayoutSideSheetBehavior.setState(index);
        return true;
    }

    @Override
    public void onTick(int tick) {
        ((GameLedProgramActivity.GroupAdapter) owner).activity.setReadyTime(tick, index);
    }
}
