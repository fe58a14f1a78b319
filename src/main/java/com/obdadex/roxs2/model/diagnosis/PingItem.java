/*
 * Top-level row of an expandable ping list: level 0 and item type 0, holding a boolean state, the
 * host address and the PingDetail lines that open beneath it when the row is expanded.
 */
package com.obdadex.roxs2.model.diagnosis;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A pinged host (list row type 0) that expands into its output lines.
 */
public class PingItem extends AbstractExpandableItem<PingDetail> implements MultiItemEntity {
    public boolean state;
    public String ip;

    /**
     * details becomes the row's list of children.
     */
    public PingItem(boolean state, String ip, List<PingDetail> details) {
        this.state = state;
        this.ip = ip;
        setSubItems(details);
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
