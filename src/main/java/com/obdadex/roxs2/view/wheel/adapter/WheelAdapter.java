package com.obdadex.roxs2.view.wheel.adapter;

/**
 * Items shown by a WheelView: the count and the item at an index (drawn with toString()).
 */
public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);
}
