/*
 * Fieldless marker class; only the type matters to receivers.
 */
package com.obdadex.roxs2.model.event;

public class OtaAllFinish
{
}
