/*
 * Declares no fields or methods; an instance conveys meaning solely through its type.
 */
package com.obdadex.roxs2.model.event;

public class AthleteIdToTableEvent
{
}
