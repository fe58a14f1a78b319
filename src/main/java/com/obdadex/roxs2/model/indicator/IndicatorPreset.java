/*
 * Preset record whose details field holds IndicatorParameters. toString prints details together
 * with the inherited version, description and title.
 */
package com.obdadex.roxs2.model.indicator;

import com.obdadex.roxs2.model.preset.Preset;

public class IndicatorPreset extends Preset {

	private static final long serialVersionUID = -7883015087138731367L;
	public IndicatorParameters details;

	@Override
	public String toString() {
		return "IndicatorPreset{" +
				"details=" + details +
				", game_version='" + game_version + '\'' +
				", preset_description='" + preset_description + '\'' +
				", preset_title='" + preset_title + '\'' +
				'}';
	}
}
