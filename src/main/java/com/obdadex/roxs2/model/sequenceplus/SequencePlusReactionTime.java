/*
 * Records one tap or miss during a sequence-plus game: its round, step, rox letter, kind and time.
 */
package com.obdadex.roxs2.model.sequenceplus;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SequencePlusReactionTime implements Serializable {

    /**
     * Source-only marker annotation; it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Values for type: TAP is 1 and MISS is 2.
     */
    public static final int TAP = 1;
    public static final int MISS = 2;


    public int cycle;//步骤所在轮数
    public int stepId;//第几步
    public String roxLetter;
    public int type;
    public long time;

    /**
     * Not set by the constructor; SequencePlusRound.markCycleLastReactionTime sets it on a record
     * taken from the end of a round's list.
     */
    private boolean cycleLast;

    private static final long serialVersionUID = -5026541106635651696L;

    public SequencePlusReactionTime(int cycle, int stepId,
                                    String roxLetter, int type, long time) {
        this.cycle = cycle;
        this.stepId = stepId;
        this.roxLetter = roxLetter;
        this.type = type;
        this.time = time;
    }


    public boolean isCycleLast() {
        return cycleLast;
    }

    public void setCycleLast(boolean cycleLast) {
        this.cycleLast = cycleLast;
    }
}
