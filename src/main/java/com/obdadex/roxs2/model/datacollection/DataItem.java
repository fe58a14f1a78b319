/*
 * Marker type that lets DataCollection hold records of different shapes in one list.
 */
package com.obdadex.roxs2.model.datacollection;

public interface DataItem {
}
