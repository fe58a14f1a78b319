/*
 * Forwards a countdown tick or a storage-permission result, with the stored int, to a static
 * helper. Ticks set the activity's ready-time value, and permission results go to the OTA
 * fragment's debug bridge.
 */
package com.obdadex.roxs2.activity.game.indicator;

import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.view.CountdownView;

public final class IndicatorStateForwarder implements CountdownView.OnTimerTickListener, OtaFragment.StoragePermissionCallback {
    /**
     * Cast per callback, so each instance serves one role only.
     */
    public final Object owner;
    public final int value;

    public IndicatorStateForwarder(int value, Object owner) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onTick(int tick) {
        GameIndicatorActivity.setReadyTimeValue(((GameIndicatorActivity.GroupAdapter) this.owner).activity, tick, this.value);
    }

    @Override
    public void onResult(boolean granted) {
        OtaFragment.debugOtaFwPermissionBridge((OtaFragment) this.owner, this.value, granted);
    }
}
