/*
 * Models a host device and the devices attached to it. SubRoxs.isRfidROX splits them into two
 * lists: readerList for readers and subRoxsList for all others. As an expandable adapter item,
 * addSubRoxs and removeSubRoxs also keep the library's sub-item list in step. The two-argument
 * constructor seeds one list with a SubRoxs for the host itself, while the one-argument
 * constructor leaves both lists null. Equality and hash use mac alone.
 */
package com.obdadex.roxs2.ble.model;

import app.collection.CollectionUtils;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util3.RoxsUtils;

/**
 * Host cube object
 */
public class HostRoxs extends AbstractExpandableItem<SubRoxs> implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = 7919811630595025604L;

    public String mac; // host ble address
    public String type; // host type
    public List<SubRoxs> subRoxsList; // contained cubes
    public List<SubRoxs> readerList; // contained RFID readers

    /**
     * Only mac is set here, so subRoxsList and readerList stay null and the list methods need the
     * two-argument constructor.
     */
    public HostRoxs(String mac) {
        this.mac = mac;
    }

    public HostRoxs(String mac, String type) {
        this.mac = mac;
        // The host's type goes through RoxsUtils.defaultCode, and the seed SubRoxs applies the
        // same call to the raw type in its own constructor.
        this.type = RoxsUtils.defaultCode(type);
        this.subRoxsList = new ArrayList<>();
        this.readerList = new ArrayList<>();
        // The host is added as its own device, with hostMac and mac both set to its address and
        // index 0. addRoxItem does not call addSubItem, so this entry is not an expandable child.
        addRoxItem(new SubRoxs(mac, mac, type, 0));
    }

    @Override
    public int getItemType() {
        // 0 marks hosts in a multi-type adapter, while SubRoxs reports 1.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Used only by the constructor. Unlike addSubRoxs, it does no duplicate check and does not
     * touch the expandable sub-items.
     */
    private void addRoxItem(SubRoxs subRoxs) {
        if (subRoxs.isRfidROX()) {
            readerList.add(subRoxs);
        } else {
            subRoxsList.add(subRoxs);
        }
    }

    public boolean addSubRoxs(SubRoxs subRoxs) {
        if (subRoxs.isRfidROX()) {
            // Duplicates are found through SubRoxs.equals, which compares mac only. A repeat
            // returns false and changes neither list.
            if (!readerList.contains(subRoxs)) {
                readerList.add(subRoxs);
                addSubItem(subRoxs);
                return true;
            }
        } else {
            if (!subRoxsList.contains(subRoxs)) {
                subRoxsList.add(subRoxs);
                addSubItem(subRoxs);
                return true;
            }
        }
        return false;
    }

    public void removeSubRoxs(SubRoxs subRoxs) {
        if (subRoxs.isRfidROX()) {
            readerList.remove(subRoxs);
        } else {
            subRoxsList.remove(subRoxs);
        }
        // removeSubItem is called whichever list held the item, even if neither list contained it.
        removeSubItem(subRoxs);
    }

    public SubRoxs getSelf() {
        // A host whose type is not "23" and whose subRoxsList is non-empty returns its first
        // entry. Any other host returns the first reader, or null if readerList is empty.
        if (!"23".equals(type) && CollectionUtils.firstOrNull(subRoxsList) != null) {
            return CollectionUtils.firstOrNull(subRoxsList);
        } else {
            return CollectionUtils.firstOrNull(readerList);
        }
    }

    public boolean isOldRox() {
        // Compares type against a fixed set of codes, and a null type returns false.
        return "11".equals(type) || "13".equals(type) || "15".equals(type) || "98".equals(type) || "99".equals(type);
    }

    public boolean isRoxs2D5Home() {
        return "16".equals(type) || "21".equals(type);
    }

    @Deprecated
    public boolean hasLaser() {
        return "15".equals(type) || "18".equals(type) || "19".equals(type);
    }

    /**
     * Counts only non-dozing entries of subRoxsList, so readers are never counted. For example,
     * three devices with one dozing give 2.
     */
    public int getAvailableRoxsCount() {
        int count = 0;
        for (SubRoxs roxs : subRoxsList) {
            if (!roxs.doze) {
                count++;
            }
        }
        return count;
    }

    public List<SubRoxs> getAvailableRoxsList() {
        List<SubRoxs> list = new ArrayList<>();
        for (SubRoxs roxs : subRoxsList) {
            if (!roxs.doze) {
                list.add(roxs);
            }
        }
        return list;
    }

    public List<SubRoxs> getAllSubRoxs() {
        // Builds a new list with non-readers first and readers after them, so adding to or
        // removing from it leaves the host's own lists unchanged.
        List<SubRoxs> allRoxsList = new ArrayList<>();
        allRoxsList.addAll(subRoxsList);
        allRoxsList.addAll(readerList);
        return allRoxsList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HostRoxs roxs = (HostRoxs) o;
        // Identity is the mac alone, so two hosts with the same address are equal even when their
        // types or lists differ.
        return Objects.equals(mac, roxs.mac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mac);
    }

    @Override
    public String toString() {
        return "HostRoxs{" +
                "mac='" + mac + '\'' +
                ", type='" + type + '\'' +
                ", subRoxsList=" + subRoxsList +
                '}';
    }
}
