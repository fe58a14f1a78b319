/*
 * Holds a group of devices under groupId, and its subRoxsList may mix readers with other devices.
 * The queries drop dozing entries and split the rest with SubRoxs.isRfidROX. getReaderList ignores
 * subRoxsList and scans readerList of every host in App.instance.hostRoxsList instead. The
 * no-argument constructor leaves subRoxsList null, so the list-based methods need it set first.
 */
package com.obdadex.roxs2.ble.model;

import com.obdadex.roxs2.base.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grouping information
 */
public class RoxsGroup implements Serializable {
    private static final long serialVersionUID = -3951111506521137538L;
    public int groupId;
    public List<SubRoxs> subRoxsList;

    public RoxsGroup() {
        ;
    }

    public RoxsGroup(int groupId, List<SubRoxs> subRoxsList) {
        this.groupId = groupId;
        // Stores the given list reference itself, so later adds and removes are visible to every
        // other holder of that list.
        this.subRoxsList = subRoxsList;
    }

    public void addSubRoxs(SubRoxs subRoxs) {
        subRoxsList.add(subRoxs);
    }

    public boolean removeSubRoxs(SubRoxs subRoxs) {
        // Removes the first entry whose mac matches and returns false when no entry matched.
        return subRoxsList.remove(subRoxs);
    }

    /**
     * Unlike getAvailableRoxsList, this count includes awake readers. Two awake devices plus one
     * awake reader give 3 here but 2 from getAvailableRoxsCountExcludeRfid.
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
            // Readers are left out of this list, even when awake.
            if (!roxs.doze && !roxs.isRfidROX()) {
                list.add(roxs);
            }
        }
        return list;
    }

    public int getAvailableReaderCount() {
        int count = 0;
        for (SubRoxs roxs : subRoxsList) {
            if (!roxs.doze && roxs.isRfidROX()) {
                count++;
            }
        }
        return count;
    }

    public List<SubRoxs> getReaderList() {
        List<SubRoxs> list = new ArrayList<>();
        // A groupId of 0 collects every awake reader across all hosts. Any other value keeps only
        // readers whose own groupId equals this one, whether or not they appear in this group's
        // subRoxsList.
        if (groupId != 0) {
            for (HostRoxs hostRoxs : App.instance.hostRoxsList) {
                for (SubRoxs roxs : hostRoxs.readerList) {
                    if (!roxs.doze && roxs.groupId == groupId) {
                        list.add(roxs);
                    }
                }
            }
        } else {
            for (HostRoxs hostRoxs : App.instance.hostRoxsList) {
                for (SubRoxs roxs : hostRoxs.readerList) {
                    if (!roxs.doze) {
                        list.add(roxs);
                    }
                }
            }
        }
        return list;
    }

    public int getAvailableRoxsCountExcludeRfid() {
        int count = 0;
        for (SubRoxs roxs : subRoxsList) {
            if (!roxs.doze && !roxs.isRfidROX()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same filter as getAvailableRoxsCount, so its size always equals that count.
     */
    public List<SubRoxs> getAvailableRoxsListIncludeRfid() {
        List<SubRoxs> list = new ArrayList<>();
        for (SubRoxs roxs : subRoxsList) {
            if (!roxs.doze) {
                list.add(roxs);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "RoxsGroup{" +
                "groupId='" + groupId + '\'' +
                ", subRoxsList=" + subRoxsList +
                '}';
    }
}
