/*
 * Pairs a list of AthletesResultsStats, held by reference, with the value of
 * RoxsUtils.getStoredKey read at construction.
 */
package com.obdadex.roxs2.model;

import com.obdadex.roxs2.model.db.AthletesResultsStats;

import java.util.List;

import app.util3.RoxsUtils;

public class UploadAthletesResultsStats {
    public String email;

    public List<AthletesResultsStats> data;

    public UploadAthletesResultsStats(List<AthletesResultsStats> data) {
        this.email = RoxsUtils.getStoredKey();
        this.data = data;
    }
}
