/*
 * Pairs a group id with one SubRoxs. isDoze and setDoze read and write that SubRoxs's own doze
 * field directly, so a change is seen by every holder of the same object. isRfidROX delegates to
 * it.
 */
package com.obdadex.roxs2.model.indicator;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class IndicatorRoxsInteraction implements Serializable {

	private static final long serialVersionUID = 7373663384411055330L;
	public int groupId;
	public SubRoxs subRoxs;

	public IndicatorRoxsInteraction(int groupId, SubRoxs subRoxs) {
		this.groupId = groupId;
		this.subRoxs = subRoxs;
	}

	public boolean isDoze() {
		return subRoxs.doze;
	}

	public void setDoze(boolean doze) {
		subRoxs.doze = doze;
	}

	public boolean isRfidROX() {
		return subRoxs.isRfidROX();
	}
}
