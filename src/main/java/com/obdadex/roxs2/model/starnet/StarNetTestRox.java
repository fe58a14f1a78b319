/*
 * Summarizes one device's link test as an expandable level-0 list row of type 0, copying MAC, host
 * MAC and index from a SubRoxs and attaching StarNetTestData children.
 */
package com.obdadex.roxs2.model.starnet;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class StarNetTestRox extends AbstractExpandableItem<StarNetTestData> implements MultiItemEntity {

    public String hostMac;
    public String mac;

    public int index;
    public int disconnectedCount;
    public int sendCount;
    public int receiveSizeCount;
    public List<StarNetTestData> data;

    public StarNetTestRox(SubRoxs subRoxs, int disconnectedCount, int sendCount, int receiveSizeCount, List<StarNetTestData> data) {
        this.hostMac = subRoxs.hostMac;
        this.mac = subRoxs.mac;
        this.index = subRoxs.index;
        this.disconnectedCount = disconnectedCount;
        this.sendCount = sendCount;
        this.receiveSizeCount = receiveSizeCount;
        this.data = data;
        // Registers the same list as the expandable children, so the data field and the adapter's
        // sub-items refer to one list.
        setSubItems(data);
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public String toString() {
        // Loss percentage is (sendCount - receiveSizeCount) / sendCount * 100, printed to two
        // decimals. For example, 200 sent and 190 received gives 5.00, and zero sends print 0.00
        // rather than dividing by zero.
        return "MAC: " + mac + "\t\tindex: " + index + "\n" +
                "Master MAC: " + hostMac + "\n" +
                "下行: " + sendCount + "\t\t" + "上行: " + receiveSizeCount + "\n" +
                "丢包率: " + String.format("%.2f", sendCount == 0 ? 0d : ((double) (sendCount - receiveSizeCount) / (double) sendCount * 100d)) + "%\t\t掉线次数: " + disconnectedCount;
    }
}
