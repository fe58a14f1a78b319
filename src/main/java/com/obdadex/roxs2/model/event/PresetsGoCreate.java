/*
 * Marker type holding no state of its own.
 */
package com.obdadex.roxs2.model.event;

public class PresetsGoCreate
{
}
