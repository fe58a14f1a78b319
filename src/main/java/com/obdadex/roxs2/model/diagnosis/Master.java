package com.obdadex.roxs2.model.diagnosis;

import java.util.ArrayList;

/**
 * One hub in the diagnosis report with the pods under it.
 */
public class Master {
    public String mac;
    public ArrayList<Roxs> roxs;

    public Master(String mac, ArrayList<Roxs> roxs) {
        this.mac = mac;
        this.roxs = roxs;
    }
}
