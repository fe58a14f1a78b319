package com.obdadex.roxs2.model.event;

/**
 * Marker class carrying no data.
 */
public class RoxDisconnected
{
}
