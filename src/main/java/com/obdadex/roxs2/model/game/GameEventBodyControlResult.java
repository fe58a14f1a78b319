/*
 * Game event value carrying one group's body-control results, namely taps, drops, misses, time and
 * average reaction time, in public mutable fields set by the constructor.
 */
package com.obdadex.roxs2.model.game;

public class GameEventBodyControlResult extends AbsGameEventValue {
	public int group_id;
	public int taps;
	public int drops;
	public int misses;
	public long time;
	public long avg_reaction_time;

	public GameEventBodyControlResult(int group_id, int taps, int drops, int misses, long time, long avg_reaction_time) {
		this.group_id = group_id;
		this.taps = taps;
		this.drops = drops;
		this.misses = misses;
		this.time = time;
		this.avg_reaction_time = avg_reaction_time;
	}
}
