package com.obdadex.roxs2.model.event;

/**
 * Empty marker type with no payload.
 */
public class SessionFinishGame
{
}
