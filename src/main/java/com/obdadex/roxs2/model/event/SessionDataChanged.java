package com.obdadex.roxs2.model.event;

/**
 * Fieldless class whose type is the whole message.
 */
public class SessionDataChanged
{
}
