/*
 * Records one reaction event with its kind (right tap, wrong tap or miss) and its time value.
 * LedProgramRound counts these events and averages their times.
 */
package com.obdadex.roxs2.model.ledprogram;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LedProgramReactionTime implements Serializable {

    private static final long serialVersionUID = 826867888537203019L;

    public final static int RIGHTS = 1;
    public final static int WRONGS = 2;
    public final static int MISSES = 3;

    public boolean rights() {
        return type == RIGHTS;
    }

    public boolean wrongs() {
        return type == WRONGS;
    }

    public boolean misses() {
        return type == MISSES;
    }

    public int getType() {
        return type;
    }

    /**
     * SOURCE retention makes this a lint check only; at runtime any int is accepted, and
     * LedProgramRound counts an int that is neither RIGHTS nor WRONGS as a miss.
     */
    @IntDef({RIGHTS, WRONGS, MISSES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private final @Type
    int type;
    public long time;

    public LedProgramReactionTime(@Type int type, long time) {
        this.type = type;
        this.time = time;
    }
}
