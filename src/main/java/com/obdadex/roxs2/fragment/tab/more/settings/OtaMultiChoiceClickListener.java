package com.obdadex.roxs2.fragment.tab.more.settings;

import android.content.DialogInterface;

/**
 * Dispatches on type. Type 0 forwards the tap to OtaFragment.onDebugMp3Choice; any other type
 * only prints the item index.
 */
public final class OtaMultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int type;

    public OtaMultiChoiceClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch (type) {
            case 0:
                OtaFragment.onDebugMp3Choice(dialog, which, isChecked);
                return;
            default:
                System.out.println(which);
        }
    }
}
