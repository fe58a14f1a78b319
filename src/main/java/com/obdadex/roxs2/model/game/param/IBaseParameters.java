/*
 * Contract for parameter sets that build a game model for a given preset title.
 */
package com.obdadex.roxs2.model.game.param;

import com.obdadex.roxs2.model.game.GameModel;

public interface IBaseParameters<GM extends GameModel> {
	GM getGameModel(String presetTitle);
}
