package com.obdadex.roxs2.model.event;

/**
 * No state is carried; only the arrival of this type matters.
 */
public class ConnectionStatusChange
{
}
