/*
 * Serializable pairing of a group id with a list of MAC strings. It is printed as a JSON-like
 * string by toString.
 */
package com.obdadex.roxs2.model.game;

import app.layout.RecyclerLayoutHelper;

import java.io.Serializable;
import java.util.List;

public class GroupMacs implements Serializable {
    private static final long serialVersionUID = 6409002555730943297L;

    public int group_id;
    public List<String> macs;

    public GroupMacs(int group_id, List<String> macs) {
        this.group_id = group_id;
        this.macs = macs;
    }

    @Override
    public String toString() {
        // group_id is written inside quotes, so it appears as a string value. The macs list is
        // appended by RecyclerLayoutHelper.appendItems, and the string ends with '}'.
        return RecyclerLayoutHelper.appendItems(new StringBuilder().append("{\"group_id\":\"").append(group_id).append("\",\"macs\":"), macs, '}').toString();
    }
}
