/*
 * Game model carrying only a time value and a brightness string, built by
 * RemoteParameters.getGameModel; it has no tap sensitivity, so getTapSensitivity returns null.
 */
package com.obdadex.roxs2.model.remote;

import com.obdadex.roxs2.model.game.GameModel;

public class Remote extends GameModel {

    private static final long serialVersionUID = -7856281968355329787L;

    public int time;
    public String brightnessCondition;

    public Remote(int time, String brightnessCondition) {
        this.time = time;
        this.brightnessCondition = brightnessCondition;
    }

    @Override
    public String getTapSensitivity() {
        return null;
    }
}
