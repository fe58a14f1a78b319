/*
 * Marker base type for game event values; it declares no members.
 */
package com.obdadex.roxs2.model.game;

public abstract class AbsGameEventValue {



}
