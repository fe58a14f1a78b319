/*
 * Records one reaction event of a body-control round: its kind, given by one of three int
 * constants, and a time value. The boolean checks each test the stored kind against one constant.
 */
package com.obdadex.roxs2.model.bodycontrol;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BodyControlReactionTime implements Serializable {
    private static final long serialVersionUID = 6116980260497812741L;
    public static final int TAP = 1;
    public static final int MISS = 2;
    public static final int DROPS = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private final int type;
    public long time;

    /**
     * The kind is not checked, so a value other than 1, 2 or 3 makes tap, miss and drops all
     * return false.
     */
    public BodyControlReactionTime(@Type int type, long time) {
        this.type = type;
        this.time = time;
    }

    public boolean tap() {
        return type == TAP;
    }

    public boolean miss() {
        return type == MISS;
    }

    public boolean drops() {
        return type == DROPS;
    }
}
