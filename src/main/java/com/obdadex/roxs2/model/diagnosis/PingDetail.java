package com.obdadex.roxs2.model.diagnosis;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One line of ping output (list row type 1).
 */
public class PingDetail implements MultiItemEntity {
    public String msg;

    public PingDetail(String msg) {
        this.msg = msg;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
