package com.obdadex.roxs2.model.indicator;

import com.obdadex.roxs2.model.preset.SavePresets;

/**
 * New-preset payload. Title and description go to SavePresets and details holds the indicator
 * settings; no preset id is set here.
 */
public class IndicatorSavePresets extends SavePresets {

	private static final long serialVersionUID = 3386362891238438155L;
	public IndicatorParameters details;

	public IndicatorSavePresets(String preset_title, String preset_description, IndicatorParameters parameters) {
		super(preset_title, preset_description);
		this.details = parameters;
	}

	@Override
	public String toString() {
		return "IndicatorSavePresets{" +
				"details=" + details +
				", email='" + email + '\'' +
				", game_id=" + game_id +
				", game_name='" + game_name + '\'' +
				", game_version='" + game_version + '\'' +
				", preset_title='" + preset_title + '\'' +
				", preset_description='" + preset_description + '\'' +
				'}';
	}
}
