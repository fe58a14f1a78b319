/*
 * Game event value carrying a single card string in a public field.
 */
package com.obdadex.roxs2.model.game;

public class GameEventCard extends AbsGameEventValue {
	public String card;

	public GameEventCard(String card) {
		this.card = card;
	}
}
