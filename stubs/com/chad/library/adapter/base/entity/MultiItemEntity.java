/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (library not served): an item
 * that names its row type for BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
