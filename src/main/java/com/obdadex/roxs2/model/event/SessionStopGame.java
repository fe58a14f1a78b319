package com.obdadex.roxs2.model.event;

/**
 * Carries two public boolean flags; the one-argument constructor leaves isGoHome at false.
 */
public class SessionStopGame
{
    public boolean isNormalEnd;
    public boolean isGoHome;

    public SessionStopGame(boolean isNormalEnd)
    {
        this.isNormalEnd = isNormalEnd;
    }

    public SessionStopGame(boolean isNormalEnd, boolean isGoHome)
    {
        this.isNormalEnd = isNormalEnd;
        this.isGoHome = isGoHome;
    }
};
