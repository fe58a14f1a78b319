// The halves of the merged LedProgramCallback router that the app no longer routes through it: the
// accessibility action of material's SideSheetBehavior (library internals; the served library's
// class is built) and OtaFragment's storage-permission callback (OtaFragment holds it as its own
// lambda, which is the copy built). This file stays in left-out.txt (see README, "Library copies left out").
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.google.android.material.sidesheet.SideSheetBehavior;

import theme.SettingsCallback;

public final class LedProgramCallbackLibraryCopies implements OtaFragment.StoragePermissionCallback, SettingsCallback {
    public final Object owner;
    public final int index;

    public LedProgramCallbackLibraryCopies(int id, Object activity) {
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
}
