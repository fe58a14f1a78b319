/*
 * Holds a pair of string sensitivity values. It returns the old one for a host rox whose isOldRox
 * is true, and the new one otherwise.
 */
package com.obdadex.roxs2.model.preset;

import com.obdadex.roxs2.ble.model.HostRoxs;

import java.io.Serializable;

public class TapSensitivityHighG implements Serializable {
    private static final long serialVersionUID = -4821831471186815142L;
    private final String oldParam;
    private final String newParam;
    public TapSensitivityHighG(String oldParam, String newParam) {
        this.oldParam = oldParam;
        this.newParam = newParam;
    }

    public String getSensitivityByRox(HostRoxs rox) {
        return rox.isOldRox() ? oldParam : newParam;
    }
}
