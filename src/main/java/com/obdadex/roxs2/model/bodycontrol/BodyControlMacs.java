/*
 * Pairs a group id with two MAC lists, drop_macs and tap_macs, stored as passed in with no copying
 * or checks. Being Serializable, it can be passed along whole, and toString prints all three
 * fields.
 */
package com.obdadex.roxs2.model.bodycontrol;

import java.io.Serializable;
import java.util.List;

public class BodyControlMacs implements Serializable {
    private static final long serialVersionUID = 4114396591911225947L;

    public int group_id;
    public List<String> drop_macs;
    public List<String> tap_macs;

    public BodyControlMacs(int group_id, List<String> drop_macs, List<String> tap_macs) {
        this.group_id = group_id;
        this.drop_macs = drop_macs;
        this.tap_macs = tap_macs;
    }

    @Override
    public String toString() {
        return "BodyControlMacs{" +
                "group_id=" + group_id +
                ", drop_macs=" + drop_macs +
                ", tap_macs=" + tap_macs +
                '}';
    }
}
