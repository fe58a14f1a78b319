package com.obdadex.roxs2.model.event;

/**
 * Class with no members; meaning comes only from its type.
 */
public class SessionOnResume
{
}
