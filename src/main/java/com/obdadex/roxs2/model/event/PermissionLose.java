/*
 * Empty class used purely as a type-level signal.
 */
package com.obdadex.roxs2.model.event;

public class PermissionLose
{
}
