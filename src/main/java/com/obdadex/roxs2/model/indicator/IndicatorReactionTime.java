/*
 * One timed entry in a round, tagged TAP or MISS through the private type field. miss() is the
 * only way to tell the two apart.
 */
package com.obdadex.roxs2.model.indicator;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndicatorReactionTime implements Serializable {
    private static final long serialVersionUID = -5111073202043671644L;
    public static final int TAP = 0x001;
    public static final int MISS = 0x002;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Type
    private final int type;
    public long time;

    public IndicatorReactionTime(@Type int type, long time) {
        this.type = type;
        this.time = time;
    }

    public boolean miss() {
        return type == MISS;
    }
}
