/*
 * Describes one step of a group: the roxs involved, the step's timing strings, how many roxs are
 * active, how the step deactivates and whether it counts toward results. Every constructor applies
 * the same defaults: one active rox, no deactivate-all, counted to results and order zero.
 */
package com.obdadex.roxs2.model.sequenceplus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SequencePlusParametersStep implements Serializable {
    //每个step包含几只 rox，每只rox 一个 letter
    private List<SequencePlusParametersStepRox> step_rox;
    /**
     * Timing is kept as the strings received; this class does not parse them.
     */
    private  String timeout;
    private  String delay;
    private int active_number;
    private boolean deactivate_all;
    private boolean count_to_results;
    private int deactivate_order;

    private static final long serialVersionUID = -6414364029334526331L;

    /**
     * Sets the defaults first so the longer constructor can overwrite them after delegating here.
     */
    public SequencePlusParametersStep(List<SequencePlusParametersStepRox> step_rox, String timeout, String delay) {
        this.active_number = 1;
        this.deactivate_all = false;
        this.count_to_results = true;
        this.deactivate_order = 0;
        this.step_rox = step_rox;
        this.timeout = timeout;
        this.delay = delay;
    }

    public SequencePlusParametersStep(List<SequencePlusParametersStepRox> step_rox, String timeout, String delay, int active_number, boolean deactivate_all, boolean count_to_results, int deactivate_order) {
        this(step_rox, timeout, delay);
        this.active_number = active_number;
        this.deactivate_all = deactivate_all;
        this.count_to_results = count_to_results;
        this.deactivate_order = deactivate_order;

    }

    /**
     * When Gson builds a step from JSON, as in duplicateGroupInfo, it uses this constructor, so
     * fields missing from the JSON keep these defaults, including a timeout and delay of "0".
     */
    public SequencePlusParametersStep(){
        this.step_rox = new ArrayList<>();;
        this.timeout = "0";
        this.delay = "0";
        this.active_number = 1;
        this.deactivate_all = false;
        this.count_to_results = true;
        this.deactivate_order = 0;

    }

    public List<SequencePlusParametersStepRox> getStepRoxList(){
        return step_rox;
    }

    public String getDelay() {
        return delay;
    }
    public String getTimeout() {
        return timeout;
    }


    public int getActiveNumber() {
        return active_number;
    }

    public int getDeactivateOrder() {
        return deactivate_order;
    }

    public boolean isDeactivateAll() {
        return deactivate_all;
    }

    public boolean isCountToResults() {
        return count_to_results;
    }
}
