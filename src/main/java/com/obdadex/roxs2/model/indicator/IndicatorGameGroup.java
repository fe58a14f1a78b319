/*
 * Mutable runtime state for one group during an indicator game. It holds one
 * IndicatorRoxsInteraction per available SubRoxs and per reader, plus the list of rounds played.
 * It also keeps counters, timestamps and flags set by the game logic. Per-round helpers act only
 * on the last round in the list. A separate pair of fields tracks the last sensor hit, so
 * handleBySensor can classify a repeat hit on the same SubRoxs.
 */
package com.obdadex.roxs2.model.indicator;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger3;

public class IndicatorGameGroup extends GameGroup {

	private static final long serialVersionUID = 7612159602995378278L;
	public ArrayList<IndicatorRoxsInteraction> roxsInteractions = new ArrayList<>();
	public ArrayList<IndicatorRound> rounds = new ArrayList<>();

	public boolean started;
	public long sendEventTS;
	public int tapsCount; //总拍击数
	public int remainTapsCount; //拍击剩余数
	public long startTime; //一个round开始时间
	public long endRoundTs;
	public SubRoxs currentSubRoxs; //本次拍到的ROX
	public SubRoxs nextSubRoxs;
	public boolean isForcedEndRound;
	public boolean oneTimeEndRound;
	public boolean countdownBeganRound;
	public double lastTimeout;
	public boolean isWaitTap;

	/**
	 * Written only by setBySensor and resetBySensor, and read by handleBySensor.
	 */
	private long bySensorTime;
	private SubRoxs bySensorRox;
	public boolean isShowChart;
	public boolean countdownRestIn;

	/**
	 * readerList is assigned before updateRoxsList runs, because that method loops over readerList
	 * to build interactions.
	 */
	public IndicatorGameGroup(RoxsGroup group) {
		this.groupId = group.groupId;
		this.readerList = group.getReaderList();
		updateRoxsList(group.getAvailableRoxsList());
	}

	@Override
	public void updateRoxsList(List<SubRoxs> subRoxsList) {
		super.updateRoxsListBefore(subRoxsList);
		this.subRoxsList = subRoxsList;
		if (CollectionUtils.isEmpty(roxsInteractions)) {
			for (SubRoxs roxs : subRoxsList) {
				roxsInteractions.add(new IndicatorRoxsInteraction(groupId, roxs));
			}
			for (SubRoxs roxs : readerList) {
				roxsInteractions.add(new IndicatorRoxsInteraction(groupId, roxs));
			}
		}
	}

	/**
	 * 1 when the SubRoxs has a laser, otherwise 0.
	 */
	public int getInteraction(SubRoxs subRoxs) {
		return subRoxs.hasLaser() ? 1 : 0;
	}

	/**
	 * Linear search using equals. Returns false when the SubRoxs has no interaction in this group.
	 */
	public boolean isDoze(SubRoxs subRoxs) {
		for (IndicatorRoxsInteraction roxs : this.roxsInteractions) {
			if (roxs.subRoxs.equals(subRoxs)) {
				return roxs.isDoze();
			}
		}
		return false;
	}

	/**
	 * Returns null before any round has been added.
	 */
	public IndicatorRound getLastRound() {
		if (rounds.size() > 0) {
			return rounds.get(rounds.size() - 1);
		}
		return null;
	}

	public void addIndicatorRound(IndicatorRound round) {
		rounds.add(round);
	}

	/**
	 * The reaction time is dropped without notice when no round exists yet.
	 */
	public void addReactionTime(IndicatorReactionTime reactionTime) {
		IndicatorRound round = getLastRound();
		if (round != null) {
			round.addReactionTime(reactionTime);
		}
	}

	/**
	 * Like addReactionTime, it does nothing until a round has been added.
	 */
	public void addMisses() {
		IndicatorRound round = getLastRound();
		if (round != null) {
			round.misses += 1;
		}
	}

	public int getMisses() {
		IndicatorRound round = getLastRound();
		if (round != null) {
			return round.misses;
		}
		return 0;
	}

	/**
	 * roundsSet 0 means unlimited and 1 means no further round. Otherwise the rounds played are
	 * compared with the limit. Example: with a limit of 3 and 2 recorded rounds, an ending round
	 * counts as a third when countdownRestIn and started are both false, giving 3 < 3, which is
	 * false. With started true it stays 2 < 3, which is true.
	 */
	public boolean haveNextRound(int roundsSet, boolean isEndRound) {
		if (roundsSet == 0) return true;
		if (roundsSet == 1) return false;
		int round = rounds.size();
		if (isEndRound && !countdownRestIn && !started) {
			round += 1;
		}
		return round < roundsSet;
	}

	/**
	 * Result codes are as follows. 4 means the sensitivity is not "By tap". 3 means the clock has
	 * not moved past the last setBySensor time. 2 means a different SubRoxs or none recorded. 0
	 * means the same SubRoxs after more than 200 ms. Example: set at 1000 ms, then the same
	 * SubRoxs at 1150 gives 1, and at 1250 gives 0. After resetBySensor the result is always 2
	 * unless the clock reads 0 or less.
	 */
	public int handleBySensor(String tapSensitivity, SubRoxs currentSubRoxs) {
		//同一个Rox在200ms之内返回1
		if ("By tap".equals(tapSensitivity)) {
			long differenceTime = System.currentTimeMillis() - bySensorTime;
			if (differenceTime <= 0) {
				return 3;
			}
			if (bySensorRox != null && bySensorRox.equals(currentSubRoxs)) {
				Logger3.d("经过 " + differenceTime + "ms 点击拍开始");
				return differenceTime > 200 ? 0 : 1;
			} else {
				return 2;
			}
		}
		return 4;
	}

	/**
	 * Timestamps the hit with System.currentTimeMillis, the clock that handleBySensor compares
	 * against.
	 */
	public void setBySensor(SubRoxs sensorRox) {
		bySensorTime = System.currentTimeMillis();
		bySensorRox = sensorRox;
	}

	public void resetBySensor() {
		bySensorTime = 0;
		bySensorRox = null;
	}

	@Override
	public String toString() {
		return "IndicatorGameGroup{" +
				"roxsInteractions=" + roxsInteractions +
				", rounds=" + rounds +
				", started=" + started +
				", sendEventTS=" + sendEventTS +
				", tapsCount=" + tapsCount +
				", remainTapsCount=" + remainTapsCount +
				", startTime=" + startTime +
				", endRoundTs=" + endRoundTs +
				", currentSubRoxs=" + currentSubRoxs +
				", isForcedEndRound=" + isForcedEndRound +
				", oneTimeEndRound=" + oneTimeEndRound +
				", countdownBeganRound=" + countdownBeganRound +
				", lastTimeout=" + lastTimeout +
				", isWaitTap=" + isWaitTap +
				", isShowChart=" + isShowChart +
				", groupId=" + groupId +
				", subRoxsList=" + subRoxsList +
				", disconnectedSubRoxsList=" + disconnectedSubRoxsList +
				'}';
	}
}
