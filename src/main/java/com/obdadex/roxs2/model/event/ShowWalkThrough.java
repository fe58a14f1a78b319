package com.obdadex.roxs2.model.event;

/**
 * Empty class; an instance signals only by its type.
 */
public class ShowWalkThrough
{
}
