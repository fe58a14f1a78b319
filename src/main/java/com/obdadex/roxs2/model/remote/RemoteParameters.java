/*
 * Serializable parameter set for the remote game, holding a timeout, a brightness and an optional
 * preset id, from which it builds a Remote model.
 */
package com.obdadex.roxs2.model.remote;

import android.text.TextUtils;

import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.io.Serializable;

public class RemoteParameters implements Serializable, IBaseParameters<Remote> {

    private static final long serialVersionUID = 276079862612602896L;

    private final String brightness;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public long preset_id;
    public int time;

    public RemoteParameters(int timeout_set, String brightness_condition) {
        this.time = timeout_set;
        this.brightness = brightness_condition;
    }

    public RemoteParameters(long preset_id, int timeout_set, String brightness_condition) {
        this.preset_id = preset_id;
        this.time = timeout_set;
        this.brightness = brightness_condition;
    }

    public String getBrightness() {
        // A null or empty brightness falls back to "Mid".
        return TextUtils.isEmpty(this.brightness) ? "Mid" : this.brightness;
    }

    @Override
    public Remote getGameModel(String roxsType) {
        return new Remote(this.time, this.getBrightness());
    }
}
