/*
 * Payload for editing an existing preset. The id, title and description go to the EditPresets
 * constructor, and details carries the indicator settings as IndicatorParameters. toString prints
 * the inherited record fields together with details.
 */
package com.obdadex.roxs2.model.indicator;

import com.obdadex.roxs2.model.preset.EditPresets;

public class IndicatorEditPresets extends EditPresets {

	private static final long serialVersionUID = 2450662380151462963L;
	public IndicatorParameters details;

	/**
	 * The parameters object is stored by reference, not copied.
	 */
	public IndicatorEditPresets(long presetId, String presetTitle, String presetDescription, IndicatorParameters parameters) {
		super(presetId, presetTitle, presetDescription);
		this.details = parameters;
	}

	@Override
	public String toString() {
		return "IndicatorEditPresets{" +
				"id=" + id +
				", email='" + email + '\'' +
				", game_id=" + game_id +
				", game_name='" + game_name + '\'' +
				", game_version='" + game_version + '\'' +
				", preset_title='" + preset_title + '\'' +
				", preset_description='" + preset_description + '\'' +
				", details=" + details +
				'}';
	}
}
