/*
 * Empty class; an instance signals only through its type.
 */
package com.obdadex.roxs2.model.event;

public class LegacyRoksFound
{
}
