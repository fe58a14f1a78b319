/*
 * Empty marker type with no fields, so only its class carries meaning.
 */
package com.obdadex.roxs2.model.event;

public class AthleteAddSuccess
{
}
