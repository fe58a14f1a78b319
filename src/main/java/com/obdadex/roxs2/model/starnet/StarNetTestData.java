/*
 * Holds one sent and received string pair shown as a child row; item type 1 separates it from the
 * type 0 parent rows.
 */
package com.obdadex.roxs2.model.starnet;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StarNetTestData implements MultiItemEntity {
    public String send;
    public String receive;

    public StarNetTestData(String send, String receive) {
        this.send = send;
        this.receive = receive;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
