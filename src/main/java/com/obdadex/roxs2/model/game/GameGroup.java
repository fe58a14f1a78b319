/*
 * Serializable base for a game group that holds its game model, the group's SubRoxs lists, athlete
 * and exercise data, and RFID-related state. Subclasses implement updateRoxsList.
 * updateRoxsListBefore can trim an incoming list to rocksNum devices. The reader list drives both
 * getAvailableReaderList and the scanToStart flag, and a device counts as available when its doze
 * flag is false.
 */
package com.obdadex.roxs2.model.game;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.challenge.Exercise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GameGroup implements Serializable {

    private static final long serialVersionUID = -8477465924244094990L;

    public GameModel gameModel;

    public int groupId;
    public int level;
    public int roundsCount;
    public long statisticsTotalTime;

    public List<SubRoxs> subRoxsList;

    public List<SubRoxs> disconnectedSubRoxsList = new ArrayList<>();
    public List<Athlete> athletes = new ArrayList<>();
    public Athlete athlete;

    public Exercise.Athlete exerciseAthlete;
    public int exercise_benchmark_level; 
    public int exercise_round; 

    /**
     * Maximum number of devices kept by updateRoxsListBefore. A value of 0 or less disables
     * trimming.
     */
    private int rocksNum; 

    public List<SubRoxs> readerList;

    // SN of the RFID card scanned for this group.
    public String sn;

    public boolean rfidNotMatched; 

    public boolean scanToStart; 

    /**
     * Both public checks delegate to private helpers that currently test only !doze. This keeps
     * the two uses, normal reading and start, separate in call sites.
     */
    public static boolean isNotDozing(SubRoxs subRoxs) {
        return isAvailableReader(subRoxs);
    }

    private static boolean isAvailableReader(SubRoxs subRoxs) {
        return !subRoxs.doze;
    }


    public static boolean isNotDozingForStart(SubRoxs subRoxs) {
        return isAvailableForStart(subRoxs);
    }

    private static boolean isAvailableForStart(SubRoxs subRoxs) {
        return !subRoxs.doze;
    }

    /**
     * Returns a new list of the non-dozing readers in readerList order, and leaves readerList
     * unchanged. readerList must be set before this is called.
     */
    public List<SubRoxs> getAvailableReaderList() {
        List<SubRoxs> subRoxsList = readerList;
        List<SubRoxs> temp = new ArrayList<>();
        for (SubRoxs roxs : subRoxsList) {
            if (isNotDozing(roxs)) {
                temp.add(roxs);
            }
        }
        return temp;
    }

    public List<SubRoxs> getReaderList() {
        return readerList;
    }

    public int getRocksNum() {
        return rocksNum;
    }

    public void setRocksNum(int rocksNum) {
        this.rocksNum = rocksNum;
    }

    /**
     * scanToStart becomes true only when it is selected and readerList has a reader that passes
     * isNotDozingForStart, as checked through CollectionUtils.anyMatch. Otherwise it is false.
     */
    public void setScanToStart(boolean scanToStartSelected) {
        this.scanToStart = scanToStartSelected && CollectionUtils.anyMatch(readerList, GameGroup::isNotDozingForStart);
    }

    public abstract void updateRoxsList(List<SubRoxs> roxsList);

    @Override
    public String toString() {
        // Produces a JSON-like string with groupId, followed by subRoxsList as appended by
        // RecyclerLayoutHelper.appendItems and closed with '}'.
        return RecyclerLayoutHelper.appendItems(new StringBuilder().append("{\"groupId\":").append(groupId).append(",\"subRoxsList\":"), subRoxsList, '}').toString();
    }

    /**
     * Trims roxsList in place so that it keeps only the first rocksNum elements. The caller's list
     * must support Iterator.remove. Example: rocksNum 3 and 5 devices. Indices 0 to 2 are kept,
     * and indices 3 and 4 pass the i++ >= 3 test and are removed. A null list, a list already
     * short enough, or rocksNum <= 0 leaves the list unchanged.
     */
    public void updateRoxsListBefore(List<SubRoxs> roxsList) {
        if (rocksNum > 0 && roxsList != null && roxsList.size() > rocksNum) {
            Iterator<SubRoxs> iterator = roxsList.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                iterator.next();
                if (i++ >= rocksNum) {
                    iterator.remove();
                }
            }
        }
    }
}
