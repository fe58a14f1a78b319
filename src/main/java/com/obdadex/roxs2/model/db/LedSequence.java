/*
 * A stored ordered list of LedNode entries with a creation time.
 */
package com.obdadex.roxs2.model.db;

import java.util.ArrayList;

import org.litepal.crud.LitePalSupport;

public class LedSequence extends LitePalSupport {

    public long id;
    public long createTs;
    public ArrayList<LedNode> nodeList = new ArrayList<>();

    @Override
    public String toString() {
        // Prints only id and createTs; the nodes are not included.
        return "{"
                + "\"id\":" + id + ","
                + "\"createTs\":" + createTs
                + "}";
    }

    /**
     * Leaves createTs at 0 and nodeList empty.
     */
    public LedSequence() {
    }

    public LedSequence(ArrayList<LedNode> list) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        this.nodeList = list;
        this.createTs = System.currentTimeMillis();
    }
}
