/*
 * Holds one result row as display text: round, step number, letter, tap or miss, and reaction
 * time.
 */
package com.obdadex.roxs2.model.sequenceplus;

public class SequencePlusReaultDetail {
    public String cycle;
    public int step;
    public String letter;
    public String tapMiss;
    public String reactionTime;

    public SequencePlusReaultDetail(String cycle, int step, String letter, String miss, String reactionTime) {
        this.cycle = cycle;
        this.step = step;
        this.letter = letter;
        this.tapMiss = miss;
        this.reactionTime = reactionTime;
    }
}
