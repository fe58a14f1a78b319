/*
 * Serializable holder of three int text identifiers for a game: a short introduction, a long
 * introduction and a style text. They are fixed at construction and exposed only through getters.
 */
package com.obdadex.roxs2.model.game;

import java.io.Serializable;

public class GameText implements Serializable {

    private static final long serialVersionUID = -7447521332239864914L;

    private int shortIntroduceText;
    private int longIntroduceText;
    private int roxStyleText;

    public GameText(int shortIntroduceText, int longIntroduceText, int roxStyleText) {
        this.shortIntroduceText = shortIntroduceText;
        this.longIntroduceText = longIntroduceText;
        this.roxStyleText = roxStyleText;
    }

    public int getLongIntroduceText() {
        return longIntroduceText;
    }

    public int getRoxStyleText() {
        return roxStyleText;
    }

    public int getShortIntroduceText() {
        return shortIntroduceText;
    }
}
