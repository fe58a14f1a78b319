/*
 * Lets the custom setup activity act as both a selection-dialog callback and a value-change
 * callback. A changed value string goes to applyTimeoutToAll and a new selection list goes to
 * replaceLedColor, each passed unchanged.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import app.picker.SelectionDialog;

import app.callbacks.ValueChangeCallback;

import java.util.ArrayList;

public final class CustomSetupCallbacks implements SelectionDialog.SelectionCallback, ValueChangeCallback {

    public final SequencePlusCustomSetupActivity activity;

    public CustomSetupCallbacks(SequencePlusCustomSetupActivity customSetupActivity) {
        this.activity = customSetupActivity;
    }

    @Override
    public final void onValueChanged(String str) {
        this.activity.applyTimeoutToAll(str);
    }

    @Override
    public final void onSelectionChanged(ArrayList arrayList) {
        this.activity.replaceLedColor(arrayList);
    }
}
