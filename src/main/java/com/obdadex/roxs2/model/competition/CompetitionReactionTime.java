/*
 * Records one reaction in a round, a tap or a miss, with its time; CompetitionRound counts and
 * averages these.
 */
package com.obdadex.roxs2.model.competition;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CompetitionReactionTime implements Serializable {

    private static final long serialVersionUID = -3034424804803902146L;

    /**
     * SOURCE retention means only lint checks this; at runtime any other int makes both tap() and
     * miss() false.
     */
    @IntDef({TAP,MISS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    public static final int TAP = 1;
    public static final int MISS = 2;


    private final @Type int type;
    public long time;

    public CompetitionReactionTime(@Type int type, long time) {
        this.type = type;
        this.time = time;
    }

    public boolean miss(){ return type == MISS; }
    public boolean tap(){ return type == TAP; }
}
