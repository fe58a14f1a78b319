/*
 * Generic wrapper whose type parameter lets callers read back the exact GameGroup subtype they
 * stored without a cast.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.model.game.GameGroup;

public class OnItemChange<T extends GameGroup>
{
    private final T gameGroup;

    public OnItemChange(T gameGroup)
    {
        this.gameGroup = gameGroup;
    }

    public T getGameGroup()
    {
        return this.gameGroup;
    }
}
