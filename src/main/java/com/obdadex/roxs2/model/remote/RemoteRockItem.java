/*
 * Child row of a RemoteGameGroup, tying a display name to a SubRoxs device and a selected button
 * position. Item type 1 separates it from group rows. The copy constructor flags the copy isAll,
 * which makes RemoteGameGroup.selectedRock apply a selection to every item.
 */
package com.obdadex.roxs2.model.remote;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class RemoteRockItem implements MultiItemEntity, Serializable {

    private static final long serialVersionUID = -5979085266540412300L;

    private String name;

    private boolean isAll;

    private int position;

    private SubRoxs roxs;

    public RemoteRockItem(String name, SubRoxs roxs, int position) {
        this.name = name;
        this.roxs = roxs;
        // The constructor wraps position into 0–4 with % 5 (index 7 gives 2), while setPosition
        // wraps into 0–5 with % 6. Negative inputs stay negative under Java's %.
        this.position = position % 5;
    }

    public RemoteRockItem(RemoteRockItem remoteRockItem) {
        this.name = remoteRockItem.name;
        this.roxs = remoteRockItem.roxs;
        this.position = remoteRockItem.position;
        // The copy shares the same SubRoxs object and always has isAll set to true, whatever the
        // source's flag.
        this.isAll = true;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public SubRoxs getRoxs() {
        return roxs;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position % 6;
    }

    public void setRoxs(SubRoxs roxs) {
        this.roxs = roxs;
    }

    @Override
    public String toString() {
        return "{\"name\":\"" + name + "\"" +
                ",\"roxs\":" + roxs +
                ",\"position\":" + position +
                ",\"isAll\":" + isAll +
                '}';
    }
}
