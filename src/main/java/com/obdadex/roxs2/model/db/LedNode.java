/*
 * One colored LED position in a sequence, stored by LitePal and Serializable so it can be passed
 * as a whole object.
 */
package com.obdadex.roxs2.model.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class LedNode extends LitePalSupport implements Serializable {

    /**
     * Fixed serialization id so serialized instances stay readable while this class keeps the same
     * fields.
     */
    private static final long serialVersionUID = 8510932382984840115L;

    public int index;
    public int color;
    public long sequence_id;

    public LedNode() {
    }

    @Override
    public String toString() {
        // Builds JSON-shaped text by hand; all three fields are numbers, so none are quoted.
        return "{"
                + "\"index\":" + index + ","
                + "\"color\":" + color + ","
                + "\"sequence_id\":" + sequence_id
                + "}";
    }

    public LedNode(int index) {
        this.index = index;
    }
}
