/*
 * Member-less marker type for objects kept on ActivityStack. AppTimeoutExitTask treats these
 * entries as Activities.
 */
package com.obdadex.roxs2.base;

public interface StackEntry {
}
