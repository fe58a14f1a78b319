/*
 * Marker class with no fields; only its type is meaningful.
 */
package com.obdadex.roxs2.model.event;

public class UnlockPro
{
}
