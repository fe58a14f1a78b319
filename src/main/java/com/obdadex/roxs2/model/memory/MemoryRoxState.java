/*
 * Holds one rox's state in a memory game, an idle, waiting-for-tap or timeout-ban code with the
 * timestamp of the last event sent to it; canInterrupt is true in the two non-idle states.
 */
package com.obdadex.roxs2.model.memory;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MemoryRoxState implements Serializable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_WAIT_TAP = 1;
    public static final int STATE_TIMEOUT_BAN = 2;
    private static final long serialVersionUID = 8489521003701473331L;

    private final SubRoxs subRoxs;
    private long sendEventTs;
    private int state;

    /**
     * Delegates to setRoxState so the timestamp and state are set together, as in later updates.
     */
    public MemoryRoxState(SubRoxs subRoxs, long sendEventTs, @State int state) {
        this.subRoxs = subRoxs;

        setRoxState(sendEventTs, state);
    }

    public boolean canInterrupt() {
        return state == STATE_WAIT_TAP || state == STATE_TIMEOUT_BAN;
    }

    public String getRoxMac() {
        return subRoxs.mac;
    }

    public boolean isWaitTap() {
        return state == STATE_WAIT_TAP;
    }

    public void resetRoxState() {
        sendEventTs = 0;
        state = STATE_IDLE;
    }

    public void setRoxState(long sendEventTs, @State int state) {
        this.sendEventTs = sendEventTs;
        this.state = state;
    }

    /**
     * Changes only the state, keeping the previous send timestamp.
     */
    public void setState(@State int state) {
        this.state = state;
    }

    /**
     * Marker for int parameters that take the STATE_ constants; with SOURCE retention it is not
     * kept in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
