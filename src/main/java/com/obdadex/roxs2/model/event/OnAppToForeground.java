package com.obdadex.roxs2.model.event;

/**
 * Empty type; instances carry no information beyond their class.
 */
public class OnAppToForeground
{
}
