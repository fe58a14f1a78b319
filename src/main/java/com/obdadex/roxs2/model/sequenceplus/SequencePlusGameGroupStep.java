/*
 * Describes one step of a sequence: the roxs it may light, how many light at once, its timeout and
 * delay strings, and flags for deactivation and scoring. getActiveStepRox picks the active roxs
 * for a turn and resets the cursor. getNextRox then walks that selection. stepRoxListChangeAfter
 * must run after the rox list changes so that activeNumber stays within the list size.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.json.JsonParser;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SequencePlusGameGroupStep implements Serializable {
    private static final long serialVersionUID = 5593143867376173910L;
    private List<SequencePlusGameGroupStepRox> stepRoxList;
    private String timeout;
    private String delay;
    private int activeNumber;
    private boolean deactivateAll;
    private boolean countToResults;
    private int deactivateOrder;
    private int currentActiveRoxIndex;
    private List<SequencePlusGameGroupStepRox> activeStepRoxList;
    private long eventBaseTime;
    private int stepId;

    /**
     * Default step with one rox, activeNumber 1 and "0" for timeout and delay.
     */
    public SequencePlusGameGroupStep(SequencePlusRoxsFace rox) {
        this.stepRoxList = new ArrayList();
        this.timeout = "0";
        this.delay = "0";
        this.activeNumber = 1;
        this.deactivateAll = false;
        this.countToResults = true;
        this.deactivateOrder = 0;
        this.currentActiveRoxIndex = 0;
        this.activeStepRoxList = new ArrayList();
        this.eventBaseTime = 0L;
        this.stepRoxList.add(new SequencePlusGameGroupStepRox(rox));
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up in
     * this step.
     */
    public SequencePlusGameGroupStep(List<SequencePlusGameGroupStepRox> stepRoxList, String timeout, String delay, int activeNumber, boolean deactivateAll, boolean countToResults, int deactivateOrder) {
        this.stepRoxList = new ArrayList();
        this.timeout = "0";
        this.delay = "0";
        this.activeNumber = 1;
        this.deactivateAll = false;
        this.countToResults = true;
        this.deactivateOrder = 0;
        this.currentActiveRoxIndex = 0;
        this.activeStepRoxList = new ArrayList();
        this.eventBaseTime = 0L;
        this.stepRoxList = stepRoxList;
        this.timeout = timeout;
        this.delay = delay;
        this.activeNumber = activeNumber;
        this.deactivateAll = deactivateAll;
        this.countToResults = countToResults;
        this.deactivateOrder = deactivateOrder;
    }

    public int getStepId() {
        return this.stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public List<SequencePlusGameGroupStepRox> getStepRoxList() {
        return this.stepRoxList;
    }

    /**
     * Copies entries into the existing list, so the passed list is not kept; other fields are
     * overwritten as given.
     */
    public void setData(List<SequencePlusGameGroupStepRox> stepRoxList, String timeout, String delay, int activeNumber, boolean deactivateAll, boolean countToResults, int deactivateOrder) {
        this.stepRoxList.clear();
        this.stepRoxList.addAll(stepRoxList);
        this.timeout = timeout;
        this.delay = delay;
        this.activeNumber = activeNumber;
        this.deactivateAll = deactivateAll;
        this.countToResults = countToResults;
        this.deactivateOrder = deactivateOrder;
    }

    /**
     * Stores the reference as is; call stepRoxListChangeAfter afterwards so activeNumber fits the
     * new size.
     */
    public void setStepRoxList(List<SequencePlusGameGroupStepRox> stepRoxList) {
        this.stepRoxList = stepRoxList;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getDelay() {
        return this.delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public int getActiveNumber() {
        return this.activeNumber;
    }

    public void setActiveNumber(int activeNumber) {
        this.activeNumber = activeNumber;
    }

    public boolean isDeactivateAll() {
        return this.deactivateAll;
    }

    public void setDeactivateAll(boolean deactivateAll) {
        this.deactivateAll = deactivateAll;
    }

    public boolean isCountToResults() {
        return this.countToResults;
    }

    public void setCountToResults(boolean countToResults) {
        this.countToResults = countToResults;
    }

    public int getDeactivateOrder() {
        return this.deactivateOrder;
    }

    public void setDeactivateOrder(int deactivateOrder) {
        this.deactivateOrder = deactivateOrder;
    }

    /**
     * Compares the mac of each rox in list order and returns the first match's letter, or an empty
     * string when none matches.
     */
    public String getLetterByMac(String mac) {
        Iterator iterator = this.stepRoxList.iterator();

        SequencePlusGameGroupStepRox rox;
        do {
            if (!iterator.hasNext()) {
                return "";
            }

            rox = (SequencePlusGameGroupStepRox)iterator.next();
        } while(!rox.getSubRoxs().mac.equals(mac));

        return rox.getLetter();
    }

    /**
     * Clamps activeNumber to the list size and turns deactivateAll off when fewer than 2 roxs are
     * active. Example: a list of 1 with activeNumber 3 becomes 1 with deactivateAll false.
     */
    public void stepRoxListChangeAfter() {
        int size = this.stepRoxList.size();
        if (this.activeNumber > size) {
            this.activeNumber = size;
        }

        if (this.activeNumber < 2) {
            this.deactivateAll = false;
        }

    }

    /**
     * Draws random entries and skips repeats until activeNumber distinct ones are picked. The loop
     * only ends if the list holds at least that many distinct entries, which
     * stepRoxListChangeAfter's clamp supports.
     */
    public List<SequencePlusGameGroupStepRox> getActiveStepRox(Random random) {
        List<SequencePlusGameGroupStepRox> roxs = new ArrayList();

        while(roxs.size() < this.activeNumber) {
            SequencePlusGameGroupStepRox x = (SequencePlusGameGroupStepRox)this.stepRoxList.get(random.nextInt(this.stepRoxList.size()));
            if (!roxs.contains(x)) {
                roxs.add(x);
            }
        }

        this.activeStepRoxList = roxs;
        // The cursor restarts at the first pick, which counts as already active.
        this.currentActiveRoxIndex = 0;
        return this.activeStepRoxList;
    }

    /**
     * Takes the first activeNumber entries in list order; activeNumber above the list size makes
     * get throw.
     */
    public List<SequencePlusGameGroupStepRox> getActiveStepRox() {
        List<SequencePlusGameGroupStepRox> roxs = new ArrayList();

        for(int i = 0; i < this.activeNumber; ++i) {
            roxs.add(this.stepRoxList.get(i));
        }

        this.activeStepRoxList = roxs;
        this.currentActiveRoxIndex = 0;
        return this.activeStepRoxList;
    }

    /**
     * Pre-increments, so the first call returns the second active rox. Example: with 3 active,
     * calls return the 2nd, the 3rd, then null.
     */
    public SubRoxs getNextRox() {
        ++this.currentActiveRoxIndex;
        if (this.currentActiveRoxIndex >= this.activeStepRoxList.size()) {
            return null;
        } else {
            SequencePlusGameGroupStepRox stepRox = (SequencePlusGameGroupStepRox)this.activeStepRoxList.get(this.currentActiveRoxIndex);
            return stepRox.getSubRoxs();
        }
    }

    public long getEventBaseTime() {
        return this.eventBaseTime;
    }

    public void setEventBaseTime(long eventBaseTime) {
        this.eventBaseTime = eventBaseTime;
    }

    /**
     * One face per step rox in list order; a face used twice appears twice.
     */
    public List<SequencePlusRoxsFace> getUsedRox() {
        List<SequencePlusRoxsFace> roxsFaces = new ArrayList();
        Iterator iterator = this.stepRoxList.iterator();

        while(iterator.hasNext()) {
            SequencePlusGameGroupStepRox stepRox = (SequencePlusGameGroupStepRox)iterator.next();
            roxsFaces.add(stepRox.getRoxsFace());
        }

        return roxsFaces;
    }

    /**
     * Round-trips through the shared Gson instance, so the result shares no objects with this
     * step, and only fields Gson serializes are carried over.
     */
    public SequencePlusGameGroupStep deepClone() {
        return JsonParser.gson.fromJson(JsonParser.gson.toJson(this), SequencePlusGameGroupStep.class);
    }
}
