package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.model.session.SessionModel;

/**
 * Holds one SessionModel in a public, writable field set by the constructor.
 */
public class SessionMultiPlayer
{
    public SessionModel sessionModel;

    public SessionMultiPlayer(SessionModel sessionModel)
    {
        this.sessionModel = sessionModel;
    }
};
