package com.obdadex.roxs2.fragment.tab.more.settings;

import android.view.View;

/**
 * Action 0 is the button of the OTA-canceled popup. Any other action value is the cancel button
 * of the firmware-updatable popup.
 */
public final class OtaRetryClickListener implements View.OnClickListener {
    public final int action;
    public final OtaFragment fragment;

    public OtaRetryClickListener(OtaFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                fragment.onOtaCanceledOk(v);
                return;
            default:
                fragment.onFwUpdateCancel(v);
        }
    }
}
