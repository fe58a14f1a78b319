/*
 * Serializable base for a game's model. Each subclass supplies its tap sensitivity string, and an
 * optional preset title can be set.
 */
package com.obdadex.roxs2.model.game;

import java.io.Serializable;

public abstract class GameModel implements Serializable {

    private static final long serialVersionUID = 6596426452668548802L;

    public abstract String getTapSensitivity();

    public String presetTitle; 
}
