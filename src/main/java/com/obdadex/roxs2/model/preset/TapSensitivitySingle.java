/*
 * Holds two integer sensitivity values. It returns oldParam when the given host reports isOldRox,
 * and newParam for any other host.
 */
package com.obdadex.roxs2.model.preset;

import com.obdadex.roxs2.ble.model.HostRoxs;

import java.io.Serializable;

public class TapSensitivitySingle implements Serializable {
    private static final long serialVersionUID = 9037118771208997927L;
    private final int oldParam;
    private final int newParam;
    public TapSensitivitySingle(int oldParam, int newParam) {
        this.oldParam = oldParam;
        this.newParam = newParam;
    }

    public int getSensitivityByRox(HostRoxs rox) {
        return rox.isOldRox() ? oldParam : newParam;
    }
}
