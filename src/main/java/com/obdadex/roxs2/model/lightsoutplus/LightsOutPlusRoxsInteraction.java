/*
 * Links a group id to one device and reads or writes the doze flag kept on that SubRoxs, so
 * setDoze is seen by every other holder of the same object, including the game group's doze
 * checks.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class LightsOutPlusRoxsInteraction implements Serializable {
	private static final long serialVersionUID = 8411725884722727530L;

	public int groupId;
	public SubRoxs subRoxs;

	public LightsOutPlusRoxsInteraction(int groupId, SubRoxs subRoxs) {
		this.groupId = groupId;
		this.subRoxs = subRoxs;
	}

	public boolean isDoze() {
		return subRoxs.doze;
	}

	public boolean isRfidROX() {
		return subRoxs.isRfidROX();
	}

	public void setDoze(boolean doze) {
		subRoxs.doze = doze;
	}
}
