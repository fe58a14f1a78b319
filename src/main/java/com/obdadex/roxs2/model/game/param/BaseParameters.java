/*
 * Keeps a rounds-per-set and rest-time pair. When both stored values are zero, the getters report
 * the defaults instead: getDefRoundsSet for rounds (1 here) and 30 for rest.
 */
package com.obdadex.roxs2.model.game.param;

import java.io.Serializable;

public class BaseParameters implements Serializable {

	private static final long serialVersionUID = 5482354036351562054L;

	private int rounds_set;
	private int rest_time;

	/**
	 * Both fields must be zero for the defaults to apply. Rounds 0 with rest 10 returns 0 and 10
	 * exactly as stored.
	 */
	private boolean noSetRoundsPlus() {
		return rounds_set == 0 && rest_time == 0;
	}

	public int getRestTime() {
		return noSetRoundsPlus() ? 30 : rest_time;
	}

	public int getRoundsSet() {
		return noSetRoundsPlus() ? getDefRoundsSet() : rounds_set;
	}

	public void setRestTime(int restTime) {
		rest_time = restTime;
	}

	public void setRoundsSet(int roundsSet) {
		rounds_set = roundsSet;
	}

	public int getDefRoundsSet() {
		return 1;
	}
}
