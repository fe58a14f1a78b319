/*
 * Serializable pairing of a group id with the MAC addresses of its catcher and server devices.
 * toString writes a JSON-shaped object in which the int group_id appears quoted and each list
 * appears in List.toString form, such as [a, b].
 */
package com.obdadex.roxs2.model.shooter;

import java.io.Serializable;
import java.util.List;

public class ShooterMacs implements Serializable {

    private static final long serialVersionUID = 2790790373864350994L;

    public List<String> server_macs;

    public List<String> catcher_macs;

    public int group_id;

    /**
     * The arguments come as catcher list then server list, the reverse of the field declaration
     * order.
     */
    public ShooterMacs(int group_id, List<String> catcher_macs, List<String> server_macs) {
        this.group_id = group_id;
        this.catcher_macs = catcher_macs;
        this.server_macs = server_macs;
    }

    @Override
    public String toString() {
        return "{" +
                "\"group_id\":\"" + group_id + '\"' +
                ",\"catcher_macs\":" + catcher_macs +
                ",\"server_macs\":" + server_macs +
                '}';
    }
}
