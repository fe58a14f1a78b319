/*
 * Immutable holder for a game's introduce animation value; serializable because Game keeps one in
 * a serializable field.
 */
package com.obdadex.roxs2.model.game;

import java.io.Serializable;

public class GameAnim implements Serializable {
	private static final long serialVersionUID = 3389393770808488188L;
	
	private final int introduceAnim;
	
	public GameAnim(int introduceAnim) {
		this.introduceAnim = introduceAnim;
	}

	public int getIntroduceAnim() {
		return introduceAnim;
	}

}
