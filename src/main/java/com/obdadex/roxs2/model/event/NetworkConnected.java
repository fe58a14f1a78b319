/*
 * Stateless marker type that carries no data.
 */
package com.obdadex.roxs2.model.event;

public class NetworkConnected
{
}
