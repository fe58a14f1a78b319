/*
 * Immutable record of one tap outcome, a type code (TAP or WRONG) and a time;
 * MemoryGameGroup.addReactionTime hands it to the current round.
 */
package com.obdadex.roxs2.model.memory;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MemoryReactionTime implements Serializable {
    public static final int TAP = 1;// 点对
    public static final int WRONG = 2;// 点错

    private static final long serialVersionUID = 3527480989338461L;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
    // 类型
    private final int type;
    private final long time;

    public MemoryReactionTime(@Type int type, long time) {
        this.type = type;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * Any code other than WRONG, including TAP, counts as not wrong.
     */
    public boolean isWrong() {
        return type == WRONG;
    }
}
