/*
 * Pairs a group id with a device and reads or writes the doze flag stored on that SubRoxs, so
 * setDoze affects every other holder of the same object.
 */
package com.obdadex.roxs2.model.ledprogram;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class LedProgramRoxsInteraction implements Serializable {
	private static final long serialVersionUID = -3144784030375795797L;

	public int groupId;
	public SubRoxs subRoxs;

	public LedProgramRoxsInteraction(int groupId, SubRoxs subRoxs) {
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
