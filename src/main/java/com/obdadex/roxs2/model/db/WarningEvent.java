/*
 * Stored warning message with optional extra text and a creation time.
 */
package com.obdadex.roxs2.model.db;

import org.litepal.crud.LitePalSupport;

public class WarningEvent extends LitePalSupport {
    public long ts;
    public String msg;
    public String value;
    private boolean expire;

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    /**
     * Leaves ts at 0; only the message constructors stamp the current time.
     */
    public WarningEvent() {

    }

    public WarningEvent(String msg) {
        ts = System.currentTimeMillis();
        this.msg = msg;
    }

    public WarningEvent(String msg, String value) {
        // Goes through WarningEvent(String), so ts and msg are set before value.
        this(msg);
        this.value = value;
    }
}
