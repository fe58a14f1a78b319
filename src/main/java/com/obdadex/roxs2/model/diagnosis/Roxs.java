package com.obdadex.roxs2.model.diagnosis;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.OTAResult;

import java.util.List;

/**
 * One pod in the diagnosis report: filled from the pod, then from its info, SN and OTA history.
 */
public class Roxs {
    public String mac;
    public int index;
    public String sn;
    public int battery;
    public String fw_ver;
    public String hw_ver;
    public List<OTAResult> ota_results;

    public Roxs(SubRoxs subRoxs) {
        this.mac = subRoxs.mac;
        this.index = subRoxs.index;
        this.sn = subRoxs.sn;
        this.battery = subRoxs.battery;
    }
}
