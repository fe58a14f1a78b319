/*
 * Holds the state of a multi-choice product dialog so that a tap on a dialog button can pass it to
 * OtaFragment.onDebugMp3Selected. The fragment receives the checked flags, product map, names,
 * list and position captured at construction, together with the dialog and the button index.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class OtaConfirmClickListener implements DialogInterface.OnClickListener {
    public final OtaFragment otaFragment;

    /**
     * The array is stored, not copied. Any flag the dialog changes after construction is what the
     * fragment receives.
     */
    public final boolean[] checked;
    public final Map productMap;
    public final String[] productNames;
    public final ArrayList productList;
    public final int position;

    public OtaConfirmClickListener(OtaFragment otaFragment, boolean[] checked, HashMap productMap, String[] productNames, ArrayList productList, int position) {
        this.otaFragment = otaFragment;
        this.checked = checked;
        this.productMap = productMap;
        this.productNames = productNames;
        this.productList = productList;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList productList = this.productList;
        int position = this.position;
        // Every button, whatever which is, goes to the same fragment method, which is left to tell
        // the buttons apart.
        otaFragment.onDebugMp3Selected(checked, productMap, productNames, productList, position, dialog, which);
    }
}
