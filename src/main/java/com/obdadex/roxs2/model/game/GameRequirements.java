/*
 * Immutable minimums a game needs: a device count, a firmware version number and a minimum MlvLib
 * string.
 */
package com.obdadex.roxs2.model.game;

import java.io.Serializable;

public class GameRequirements implements Serializable {

    private static final long serialVersionUID = -2972471181711731440L;

    private final int minDeviceCount;
    private final int minFwVer;
    private final String minMlvLib;

    /**
     * The argument order here, with the MlvLib string second and firmware last, differs from the
     * field order, so callers must pass values by position with care.
     */
    public GameRequirements(int minDeviceCount, String minMlvLib, int minFwVer) {
        this.minDeviceCount = minDeviceCount;
        this.minMlvLib = minMlvLib;
        this.minFwVer = minFwVer;
    }


    public int getMinDeviceCount() {
        return minDeviceCount;
    }

    public int getMinFwVer() {
        return minFwVer;
    }

    public String getMinMlvLib() {
        return minMlvLib;
    }

}
