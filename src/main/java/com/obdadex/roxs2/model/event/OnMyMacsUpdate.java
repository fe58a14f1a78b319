package com.obdadex.roxs2.model.event;

/**
 * Class with no members; its type alone is the signal.
 */
public class OnMyMacsUpdate
{
}
