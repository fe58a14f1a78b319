/*
 * Carries end-of-game flags and a miss count in public, writable fields; each of the three
 * constructors sets one more field than the last.
 */
package com.obdadex.roxs2.model.event;

public class ExerciseStopGame
{
    /**
     * Stays -1 unless the three-argument constructor sets it. In the same way, isGoHome stays
     * false when the one-argument constructor is used.
     */
    public int misses = -1;
    public boolean isNormalEnd;
    public boolean isGoHome;

    public ExerciseStopGame(boolean isNormalEnd)
    {
        this.isNormalEnd = isNormalEnd;
    }

    public ExerciseStopGame(boolean isNormalEnd, boolean isGoHome)
    {
        this.isNormalEnd = isNormalEnd;
        this.isGoHome = isGoHome;
    }

    public ExerciseStopGame(boolean isNormalEnd, boolean isGoHome, int misses)
    {
        this.isNormalEnd = isNormalEnd;
        this.isGoHome = isGoHome;
        this.misses = misses;
    }
};
