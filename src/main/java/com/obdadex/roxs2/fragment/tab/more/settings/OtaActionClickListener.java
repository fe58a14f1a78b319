package com.obdadex.roxs2.fragment.tab.more.settings;

import android.view.View;

/**
 * Action 0 is the OK button of the OTA-succeeded popup. Any other action value is the confirm
 * button of the firmware-updatable popup.
 */
public final class OtaActionClickListener implements View.OnClickListener {
    public final int action;
    public final OtaFragment fragment;

    public OtaActionClickListener(OtaFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                fragment.onOtaSucceedOk(v);
                return;
            default:
                fragment.onFwUpdateConfirm(v);
        }
    }
}
