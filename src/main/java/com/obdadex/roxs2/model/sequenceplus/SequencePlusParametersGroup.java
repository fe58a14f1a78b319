/*
 * Holds the ordered steps of one group id and derives summaries from the roxs those steps use: a
 * distinct-letter count, a letter map, a letter-to-MAC map and a set of MACs. Each summary walks
 * every step and every rox on each call, so results follow any change made to the step list in
 * place.
 */
package com.obdadex.roxs2.model.sequenceplus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SequencePlusParametersGroup implements Serializable{
    private static final long serialVersionUID = 8905641953882397426L;

    /**
     * The reference is final, but the list is the caller's and can still be changed through
     * getSteps.
     */
    private final List<SequencePlusParametersStep> steps;
    private int group_id;
    /**
     * Stored only; no method here reads it.
     */
    private int group_rocks_num;

    public SequencePlusParametersGroup(List<SequencePlusParametersStep> steps, int groupId) {
        this.steps = steps;
        this.group_id = groupId;
    }

    public SequencePlusParametersGroup(List<SequencePlusParametersStep> stepList, int groupId, int groupRocksNum) {
        this(stepList, groupId);
        this.group_rocks_num = groupRocksNum;
    }

    public int getGroupId() {
        return group_id;
    }

    /**
     * Counts distinct letters across all steps; steps with A, B and then B, C give 3.
     */
    public int getGroupRocksNum() {
        Set<String> letterSet = new HashSet<>();
        for (SequencePlusParametersStep stepsItem:this.steps) {
            for (SequencePlusParametersStepRox stepRoxsItem:stepsItem.getStepRoxList()) {
                letterSet.add(stepRoxsItem.getLetter());
            }
        }
        return letterSet.size();
    }

    /**
     * Every value is null; the map carries only the distinct letters as keys.
     */
    public Map<String, SequencePlusRoxsFace> getLetterMap() {
        Map<String, SequencePlusRoxsFace> rt = new HashMap<>();
        for (SequencePlusParametersStep stepsItem:steps) {
            for (SequencePlusParametersStepRox stepRoxsItem:stepsItem.getStepRoxList()) {
                if (!rt.containsKey(stepRoxsItem.getLetter())) {
                    rt.put(stepRoxsItem.getLetter(),null);
                }
            }
        }
        return rt;
    }

    public List<SequencePlusParametersStep> getSteps() {
        return this.steps;
    }
    public Map<String, String> getStepsLetterMacMap() {
        Map<String, String> rt = new HashMap<>();
        for (SequencePlusParametersStep step:this.steps) {
            for (SequencePlusParametersStepRox stepRoxsItem : step.getStepRoxList()) {
                // A letter seen in several steps keeps the MAC of its last occurrence, and roxs
                // without a MAC map to an empty string.
                rt.put(stepRoxsItem.getLetter(), stepRoxsItem.getDeviceMac());
            }
        }
        return rt;
    }
    public Set<String> getStepsUseMacList() {
        Set<String> rt = new HashSet<>();
        for (SequencePlusParametersStep step:this.steps) {
            for (SequencePlusParametersStepRox stepRoxsItem : step.getStepRoxList()) {
                // Roxs without a MAC add an empty string to the set.
                rt.add(stepRoxsItem.getDeviceMac());
            }
        }
        return rt;
    }

    /**
     * duplicateGroupInfo uses this to give each copied group its own id.
     */
    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
