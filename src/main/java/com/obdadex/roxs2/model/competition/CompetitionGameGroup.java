/*
 * Tracks the live state of one competition group: its roxs interactions, the two players and their
 * colors, the recorded rounds, and a per-mac state map. The first updateRoxsList call creates one
 * interaction per roxs and two players, each given the first color not yet used. During play,
 * updateRoxState fills macRoxState, addReactionTime and addMisses write to the latest round, and
 * the tap checks read the map. resetTempData and resetSendEventTs clear per-round state between
 * rounds.
 */
package com.obdadex.roxs2.model.competition;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import app.icon.ImageResolver;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.session.CollectionSessionMulti;
import com.obdadex.roxs2.model.session.CollectionSessionMultiColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.log.Logger3;

public class CompetitionGameGroup extends GameGroup {

    private static final long serialVersionUID = 3826563205588059870L;

    /**
     * Set together with bySensorTime by setBySensor and cleared by resetBySensor; handleBySensor
     * compares a tap against both.
     */
    private SubRoxs bySensorRox; // 开始时拍击的roxs
    private long bySensorTime; // 开始时拍击的时间

    public ArrayList<CompetitionRoxsInteraction> roxsInteractions = new ArrayList<>();
    public List<CompetitionPlayer> playerData = new ArrayList<>();
    public ArrayList<CompetitionRound> rounds = new ArrayList<>();

    public boolean started; // 轮开始
    public int tapsCount; // 点击次数
    public long startTime; // 轮开始 时间
    public long endRoundTs; // 轮结束 时间
    public boolean isForcedEndRound; // 强制结束一轮
    public boolean oneTimeEndRound; // 结束本局，在结束一局前

    /**
     * Keyed by roxs mac; an entry is created on the first updateRoxState for a mac and updated in
     * place after that.
     */
    public HashMap<String, CompetitionRoxState> macRoxState = new HashMap<>();

    /**
     * Reused result lists: tempRandomColors is refilled on every getRandomColors call, while
     * tempAllUseColors is filled once and kept until resetTempData.
     */
    private final List<String> tempRandomColors = new ArrayList<>();
    private final List<String> tempAllUseColors = new ArrayList<>();

    public CompetitionPlayer winPlayer; // 胜利玩家
    public CompetitionPlayerResult winPlayerResult;
    public List<CompetitionPlayerResult> playerResult = new ArrayList<>();

    public List<CompetitionRoxOrder> saveUseRoxOrder = new ArrayList<>();

    public CompetitionGameGroup(RoxsGroup group) {
        // groupId is set before updateRoxsList so the interactions and players created there carry
        // this group's id.
        super.groupId = group.groupId;
        updateRoxsList(group.getAvailableRoxsList());
    }

    public void addCompetitionRound(CompetitionRound r) {
        rounds.add(r);
    }

    public void addMisses() {
        // A miss counts only on the current round; with no rounds it is dropped.
        CompetitionRound r = getLastRound();
        if (r != null)
            r.misses++;
    }

    public void addReactionTime(CompetitionReactionTime value, String color) {
        // A color owned by no player records nothing, neither the reaction time nor a tap.
        CompetitionPlayer player = getPlayerByColor(color);
        if (player != null) {
            CompetitionRound lastRound = getLastRound();
            if (lastRound != null)
                lastRound.addReactionTime(value, player);

            // The player's own tapsCount grows only for tap values, and it grows even when there
            // is no round yet.
            if (value.tap()) {
                player.tapsCount++;
            }
        }
    }

    /**
     * 检查所有玩家是否已经点击自己的颜色
     */
    public boolean allPlayerTapAllColor() {
        // Any state still waiting for a tap gives false; an empty map gives true.
        for (Map.Entry<String, CompetitionRoxState> entry : macRoxState.entrySet()) {
            CompetitionRoxState state = entry.getValue();
            if (state.isWaitTap()) {
                return false;
            }
        }
        return true;
    }

    public List<String> getAllUseColors() {
        // Filled once from every player's colors in playerData order, then returned as the same
        // cached list until resetTempData clears it. Colors changed on players later are not seen;
        // if no player has colors, the fill is retried on the next call.
        if (CollectionUtils.isEmpty(tempAllUseColors)) {
            for (CompetitionPlayer player : playerData) {
                tempAllUseColors.addAll(player.getColors());
            }
        }
        return tempAllUseColors;
    }

    /**
     * 拍摄检测， 只检测是否是laser
     */
    public int getInteraction(SubRoxs roxs) {
        return roxs.hasLaser() ? 1 : 0;
    }

    public CompetitionRound getLastRound() {
        // Calls the helper only when rounds holds at least one round, and returns null otherwise.
        if (rounds.size() > 0) {
            return (CompetitionRound) RecyclerLayoutHelper.getItem(rounds, 1);
        } else {
            return null;
        }
    }

    public int getMisses() {
        CompetitionRound lastRound = getLastRound();
        if (lastRound != null) {
            return lastRound.misses;
        } else {
            return 0;
        }
    }

    /**
     * @return 返回不被使用的颜色
     */
    public String getNoUseColor() {
        String[] colorNames = ImageResolver.colorNames;
        // Only the first eight names are scanned, so colorNames must hold at least eight. The
        // first name no player uses is returned, or null when all eight are taken.
        for (int i = 0; i < 8; i++) {
            String str = colorNames[i];
            boolean no_use = true;
            for (CompetitionPlayer p : playerData) {
                if (p.useColor(str)) {
                    no_use = false;
                }
            }
            if (no_use) {
                return str;
            }
        }
        return null;
    }

    public CompetitionPlayer getPlayerByColor(String color) {
        // Players are checked in order, so if two players share a color the earlier one wins.
        for (CompetitionPlayer p : playerData) {
            List<String> colers = p.getColors();
            if (colers.contains(color)) {
                return p;
            }
        }
        return null;
    }

    public List<String> getRandomColors(Random rand) {
        // Holds one color per player in playerData order; the same list object comes back on each
        // call, so a kept result changes on the next call.
        tempRandomColors.clear();
        for (CompetitionPlayer p : playerData) {
            tempRandomColors.add(p.getRandomColor(rand));
        }
        return tempRandomColors;
    }

    public CompetitionRound getRoundByIndex(int index) {
        // Out-of-range indexes, negative ones included, give null rather than an exception.
        if (index >= 0 && index < rounds.size()) {
            return rounds.get(index);
        } else {
            return null;
        }

    }

    /**
     * @return 根据mac获取相应state
     */
    public CompetitionRoxState getRoxStateByMac(String mac) {
        return macRoxState.get(mac);
    }

    public int getUseRoxCount() {
        int count = 0;
        for (CompetitionRoxsInteraction i : roxsInteractions) {
            if (!i.isDoze())
                count++;
        }
        return count;
    }

    /**
     * Returns a code: 4 when by is not "By tap", and 3 when no positive time has passed since
     * bySensorTime. It returns 2 when the tapped roxs is not the recorded one or none is recorded.
     * For the recorded roxs it returns 1 within 200 ms and 0 after that. Example: with setBySensor
     * at time T, a tap on the same roxs at T+150 gives 1 and at T+250 gives 0.
     */
    public int handleBySensor(String by, SubRoxs roxs) {
        if ("By tap".equals(by)) {
            long t = System.currentTimeMillis() - bySensorTime;
            if (t > 0) {
                if (bySensorRox != null && bySensorRox.equals(roxs)) {
                    Logger3.log("经过 " + t + "ms 点击拍开始");
                    if (t > 200) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 2;
                }
            } else {
                return 3;
            }
        }

        return 4;
    }

    /**
     * @return 该roxs是否处于睡眠状态
     */
    public boolean isDoze(SubRoxs roxs) {
        // A roxs with no matching interaction counts as awake.
        for (CompetitionRoxsInteraction i : roxsInteractions) {
            if (i.subRoxs.equals(roxs)) {
                return i.isDoze();
            }
        }
        return false;
    }

    /**
     * @return 某个玩家是是否已经完成所有的颜色
     */
    public boolean playerTapAllColor(CompetitionRoxState state) {
        // 需要检查当前颜色属于哪个玩家
        for (CompetitionPlayer player : playerData) {
            // Only the first player owning state.color is checked. The result is true when each of
            // that player's colors belongs to some delaying state, and false when no player owns
            // the color; a player with no colors gives true.
            List<String> playerColors = player.getColors();
            if (playerColors.contains(state.color)) {
                // Gathers the colors of every delaying state in the whole group, not only this
                // player's roxs.
                List<String> isDelay = new ArrayList<>();
                for (Map.Entry<String, CompetitionRoxState> entry : macRoxState.entrySet()) {
                    CompetitionRoxState state1 = entry.getValue();
                    if (state1.isDelayIng()) {
                        isDelay.add(state1.color);
                    }
                }

                boolean all = true;
                for (String color : playerColors) {
                    if (!isDelay.contains(color)) {
                        all = false;
                    }
                }
                return all;
            }
        }

        return false;
    }

    /**
     * @return 是否有玩家的点击次数达到taps
     */
    public boolean playerTapsComplete(int taps) {
        for (CompetitionPlayer playerDatum : playerData) {
            // Uses equality, so this is true only while some count equals taps exactly; with taps
            // 10, a player on 10 makes it true.
            if (playerDatum.tapsCount == taps) {
                return true;
            }
        }
        return false;
    }

    public void playerTapsCountInit() {
        for (CompetitionPlayer p : playerData) {
            p.tapsCount = 0;
        }
    }

    /**
     * 重置bysensor
     */
    public void resetBySensor() {
        // With time 0 and no roxs recorded, a later tap in handleBySensor gets code 2.
        bySensorTime = 0;
        bySensorRox = null;
    }

    /**
     * 清空所有rox状态
     */
    public void resetSendEventTs() {
        macRoxState.clear();
    }

    public void resetTempData() {
        // Clears the rox states, both cached color lists, the win result and all results, but
        // leaves winPlayer, rounds and the player tap counts as they are.
        macRoxState.clear();
        tempRandomColors.clear();
        tempAllUseColors.clear();
        winPlayerResult = null;
        playerResult.clear();
    }

    public void sessionSetAthlete(CollectionSessionMulti multi) {
        if (multi != null) {
            List<CollectionSessionMultiColors> colors = multi.players_colors;
            // Athletes are paired with players by index: extra color entries are skipped and extra
            // players keep their athlete. A null multi changes nothing.
            for (int i = 0; i < colors.size(); i++) {
                if (i < playerData.size()) {
                    CollectionSessionMultiColors c = colors.get(i);
                    playerData.get(i).setAthlete(c.getAthlete());
                }
            }
        }
    }

    public void setBySensor(SubRoxs bySensorRox) {
        this.bySensorTime = System.currentTimeMillis();
        this.bySensorRox = bySensorRox;
    }

    @Override
    public String toString() {
        return "CompetitionGameGroup{" +
                "roxsInteractions=" + roxsInteractions +
                ", playerData=" + playerData +
                ", rounds=" + rounds +
                ", started=" + started +
                ", tapsCount=" + tapsCount +
                ", startTime=" + startTime +
                ", endRoundTs=" + endRoundTs +
                ", isForcedEndRound=" + isForcedEndRound +
                ", oneTimeEndRound=" + oneTimeEndRound +
                ", macRoxState=" + macRoxState +
                ", tempRandomColors=" + tempRandomColors +
                ", tempAllUseColors=" + tempAllUseColors +
                ", winPlayer=" + winPlayer +
                ", winPlayerResult=" + winPlayerResult +
                ", playerResult=" + playerResult +
                ", saveUseRoxOrder=" + saveUseRoxOrder +
                ", groupId=" + groupId +
                ", subRoxsList=" + subRoxsList +
                ", disconnectedSubRoxsList=" + disconnectedSubRoxsList +
                '}';
    }

    /**
     * 根据当前roxs实时更新当前ui需要的数据
     */
    public void updateRoxState(SubRoxs roxs, String color, double value, long ts) {
        // Creates the state on the first sight of a mac and updates it afterward, so each mac has
        // at most one state.
        CompetitionRoxState state = macRoxState.get(roxs.mac);
        if (state == null) {
            macRoxState.put(roxs.mac, new CompetitionRoxState(roxs, color, value, ts));
        } else {
            state.setRoxState(color, value, ts);
        }
    }

    @Override
    public void updateRoxsList(List<SubRoxs> list) {
        // The base class runs its own pre-update on the new list before subRoxsList is replaced.
        super.updateRoxsListBefore(list);
        subRoxsList = list;
        // Interactions and the two players are created only while no interactions exist; after
        // that, calls just swap subRoxsList.
        if (CollectionUtils.isEmpty(roxsInteractions)) {
            for (SubRoxs roxs : list) {
                roxsInteractions.add(new CompetitionRoxsInteraction(groupId, roxs));
            }
            playerData.add(new CompetitionPlayer(groupId, 1, getNoUseColor()));
            // Player 1 is already in playerData here, so this second lookup skips any color player
            // 1 reports as in use.
            playerData.add(new CompetitionPlayer(groupId, 2, getNoUseColor()));
        }
    }
}
