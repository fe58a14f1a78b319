/*
 * Holds one reaction event: a kind fixed at construction, TAP or MISS, and a public, mutable time
 * that rounds sum into their average.
 */
package com.obdadex.roxs2.model.openreact3;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpenReact3ReactionTime implements Serializable {
    private static final long serialVersionUID = 8310264491224511308L;
    public static final int TAP = 1;
    public static final int MISS = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    private final int type;
    public long time;

    public OpenReact3ReactionTime(@Type int type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * Any type other than MISS counts as not missed, including values outside the two constants.
     */
    public boolean miss() {
        return (type == MISS);
    }
}
