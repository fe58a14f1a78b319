/*
 * Adds to IBaseParameters a getter that returns a list of integers.
 */
package com.obdadex.roxs2.model.game.param;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public interface IBaseParametersGroupInfo<GM extends GameModel> extends IBaseParameters<GM> {
	public List<Integer> getGroupRoxNum();
}
