/*
 * Holds the live state of one group of roxs in a sequence game: the lettered faces bound to each
 * connected rox, the ordered step list, the rounds played and the state of each rox keyed by its
 * mac. The constructor and updateRoxsList build the faces and a first single-face step only while
 * the face list is still empty. The assignRoxsFace methods later rebind faces to roxs and letters
 * from saved settings. During play, initStepIndex or randomStepIndex must run before addStepIndex
 * walks the steps in a ring and counts cycles. Taps are recorded into the round last added with
 * addSequenceRound.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.icon.ImageResolver;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import app.ui.CommonUtils;
import app.log.Logger3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SequencePlusGameGroup extends GameGroup {
    private static final long serialVersionUID = -8754255293788585961L;
    public ArrayList<SequencePlusRoxsFace> roxsFaces = new ArrayList();
    public ArrayList<SequencePlusRoxsFace> roxsFacesOrder = new ArrayList();
    public ArrayList<SequencePlusRoxsFace> roxsFacesBackup = new ArrayList();
    public int tapsCount;
    public long startTime;
    public List<SequencePlusRoxsFace> canUseRox = new ArrayList();
    public List<SequencePlusGameGroupStep> stepList = new ArrayList();
    public List<SequencePlusGameGroupStep> stepListBackup = new ArrayList();
    public int addSequenceIndex;
    public ArrayList<SequencePlusRound> rounds = new ArrayList();
    public boolean started;
    public long endRoundTs;
    public SubRoxs currentSubRoxs;
    /**
     * Index where the current cycle began; addStepIndex counts a cycle each time currentStepIndex
     * wraps back to it.
     */
    private int startStepIndex;
    private int currentStepIndex;
    /**
     * Per-rox state keyed by SubRoxs.mac; entries are only added or reset, never removed.
     */
    private final Map<String, SequencePlusRoxState> macRoxState = new HashMap();

    public Map<String, SequencePlusRoxState> getMacRoxState() {
        return macRoxState;
    }
    public int cycle;
    public double lastTimeout;
    public boolean countdownBeganRound;
    public boolean countdownRestIn;
    public boolean isShowChart;
    /**
     * Set together with bySensorRox by setBySensor and cleared to 0 by resetBySensor;
     * handleBySensor measures elapsed time from it.
     */
    private long bySensorTime;
    private SubRoxs bySensorRox;

    /**
     * Because roxsFaces starts empty, updateRoxsList here always builds the faces, the usable list
     * and the first step.
     */
    public SequencePlusGameGroup(RoxsGroup group) {
        this.groupId = group.groupId;
        this.readerList = group.getReaderList();
        this.updateRoxsList(group.getAvailableRoxsList());
    }

    /**
     * Keeps every entry and its key, so a rox keeps the same state object across rounds.
     */
    public void initRoxState() {
        if (this.macRoxState.size() > 0) {
            Iterator iterator = this.macRoxState.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, SequencePlusRoxState> next = (Entry)iterator.next();
                (next.getValue()).resetData();
            }
        }

    }

    /**
     * The first call for a mac creates its state; later calls overwrite that object in place, so
     * callers holding it see the change. Both paths pass true as the last flag.
     */
    public void updateRoxState(SubRoxs subRoxs, String colorDesc, double startTimeout, long startTs) {
        SequencePlusRoxState roxState = (SequencePlusRoxState)this.macRoxState.get(subRoxs.mac);
        if (roxState == null) {
            roxState = new SequencePlusRoxState(subRoxs, colorDesc, startTimeout, startTs, true);
            this.macRoxState.put(subRoxs.mac, roxState);
        } else {
            roxState.setRoxState(colorDesc, startTimeout, startTs, true);
        }

    }

    public SequencePlusRoxState getRoxStateByMac(String mac) {
        return (SequencePlusRoxState)this.macRoxState.get(mac);
    }

    /**
     * True when no rox state reports isWaitTap, including when the map is empty; one waiting rox
     * is enough to return false.
     */
    public boolean currentStepComplete() {
        Iterator iterator = this.macRoxState.entrySet().iterator();

        Entry next;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            next = (Entry)iterator.next();
        } while(!((SequencePlusRoxState)next.getValue()).isWaitTap());

        return false;
    }

    // 0/1: the rox from setBySensor was tapped after/within 200 ms, 2: another rox, 3: no time elapsed, 4: not a tap
    public int handleBySensor(String colorDesc, SubRoxs subRoxs) {
        // After resetBySensor bySensorTime is 0, so the interval equals the current time and is
        // positive; with bySensorRox null that yields 2.
        if ("By tap".equals(colorDesc)) {
            long tsInterval = System.currentTimeMillis() - this.bySensorTime;
            if (tsInterval > 0L && this.bySensorRox != null && this.bySensorRox.equals(subRoxs)) {
                Logger3.log("经过 " + tsInterval + "ms 点击拍开始");
                // Example: setBySensor at t=1000 and the same rox tapped at t=1150 gives 150 ms,
                // which is not over 200, so 1.
                return tsInterval > 200L ? 0 : 1;
            } else {
                return tsInterval > 0L ? 2 : 3;
            }
        } else {
            return 4;
        }
    }

    public void resetBySensor() {
        this.bySensorTime = 0L;
        this.bySensorRox = null;
    }

    public void setBySensor(SubRoxs subRoxs) {
        this.bySensorTime = System.currentTimeMillis();
        this.bySensorRox = subRoxs;
    }

    public void addSequenceRound(SequencePlusRound round) {
        this.rounds.add(round);
    }

    public void addReactionTime(SequencePlusReactionTime reactionTime) {
        // Silently dropped when no round has been added yet.
        SequencePlusRound round = this.getLastRound();
        if (round != null) {
            round.addReactionTime(reactionTime);
        }

    }

    public void addMisses() {
        SequencePlusRound round = this.getLastRound();
        if (round != null) {
            ++round.misses;
        }

    }

    /**
     * Reads only the round getLastRound returns; 0 when there are no rounds.
     */
    public int getMisses() {
        SequencePlusRound round = this.getLastRound();
        if (round != null) {
            return round.misses;
        }

        return 0;
    }

    public void initStepIndex() {
        this.startStepIndex = 0;
        this.currentStepIndex = 0;
    }

    /**
     * When random is false the indices are left as they are. When true, stepList must not be
     * empty, since Random.nextInt rejects a bound of 0.
     */
    public void randomStepIndex(boolean random, Random rand) {
        if (random) {
            this.startStepIndex = this.currentStepIndex = rand.nextInt(this.stepList.size());
        }

    }

    /**
     * Advances one step around the ring and returns true when a whole cycle is done. Example with
     * 3 steps and start 1: 1→2 false, 2→0 false, 0→1 true, cycle incremented and the round marks
     * its last reaction time.
     */
    public boolean addStepIndex() {
        ++this.currentStepIndex;
        if (this.currentStepIndex == this.stepList.size()) {
            this.currentStepIndex = 0;
        }

        if (this.currentStepIndex == this.startStepIndex) {
            ++this.cycle;
            SequencePlusRound round = this.getLastRound();
            if (round != null) {
                round.markCycleLastReactionTime();
            }

            return true;
        } else {
            return false;
        }
    }

    public SequencePlusGameGroupStep getCurrentStep() {
        return (SequencePlusGameGroupStep)this.stepList.get(this.currentStepIndex);
    }

    /**
     * Numbers steps from 1 in list order, so the first step gets id 1; call again after reordering
     * or removing steps.
     */
    public void setStepId() {
        int i = 0;
        while (i < this.stepList.size()) {
            SequencePlusGameGroupStep step = this.stepList.get(i);
            i++;
            step.setStepId(i);
        }
    }

    /**
     * Rebuilds canUseRox from scratch with every face that is not dozing, keeping the face order.
     */
    public void resetCanUseRoxList() {
        this.canUseRox.clear();
        Iterator iterator = this.roxsFaces.iterator();

        while(iterator.hasNext()) {
            SequencePlusRoxsFace rf = (SequencePlusRoxsFace)iterator.next();
            if (!rf.isDoze()) {
                this.canUseRox.add(rf);
            }
        }

    }

    /**
     * A rox with no face is treated as not dozing.
     */
    public boolean isDoze(SubRoxs subRoxs) {
        Iterator iterator = this.roxsFaces.iterator();

        while(iterator.hasNext()) {
            SequencePlusRoxsFace rf = (SequencePlusRoxsFace)iterator.next();
            if (rf.getSubRoxs().equals(subRoxs)) {
                return rf.isDoze();
            }
        }

        return false;
    }

    /**
     * Colors and icons repeat every 7 faces while the letter is taken by position i, so the number
     * of roxs must not exceed the letters array.
     */
    public void resetRoxFaces(List<SubRoxs> roxs) {
        this.roxsFaces.clear();
        if (!CollectionUtils.isEmpty(roxs)) {
            for(int i = 0; i < roxs.size(); ++i) {
                SubRoxs subRoxs = (SubRoxs)roxs.get(i);
                int index = i % 7;
                this.roxsFaces.add(new SequencePlusRoxsFace(subRoxs, ImageResolver.colors[index], ImageResolver.icons[index], ImageResolver.letters[i]));
            }

        }
    }

    /**
     * Rebinds faces from saved settings. First, each face takes the rox whose mac is saved for its
     * letter. Then faces left unbound take unused roxs in subRoxsList order. Each of these gets
     * the letter saved for that rox's mac, or else the next letter with no saved entry. Example:
     * with saved letters for macs m2 and m9 and connected roxs m1, m2, m3, the m2 face is bound;
     * the m9 face gets m1 and then m3 goes to the next unbound face.
     */
    public ArrayList<SequencePlusRoxsFace> assignRoxsFaceOrder(SequencePlusParametersGroup parametersGroup) {
        // Duplicate macs keep the later rox, so each mac maps to one SubRoxs.
        Map<String, SubRoxs> macRox = this.subRoxsList.stream().collect(Collectors.toMap(SequencePlusGameGroup::extractMac, Function.identity(), (previous, latest) -> latest));
        Map<String, String> letterMac = parametersGroup.getStepsLetterMacMap();
        Map<String, String> macLetter = new HashMap();
        Iterator entryIterator = letterMac.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Entry<String, String> entry = (Entry)entryIterator.next();
            // Inverse of the saved map, used to give a reassigned rox the letter saved for its
            // mac.
            macLetter.put(entry.getValue(), entry.getKey());
        }

        List<String> existMac = new ArrayList();
        Iterator faceIterator = this.roxsFaces.iterator();

        while(faceIterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)faceIterator.next();
            // A letter with no saved mac gives a null lookup, which leaves the face unbound for
            // the second pass.
            String lm = (String)letterMac.get(roxsFace.getLetter());
            SubRoxs rox = (SubRoxs)macRox.get(lm);
            roxsFace.setSubRoxs(rox);
            if (rox != null) {
                existMac.add(lm);
            }
        }

        List<SubRoxs> existList = (List)this.subRoxsList.stream().filter((x) -> {
            return !existMac.contains(x.mac);
        }).collect(Collectors.toList());
        Set<String> letterMacKey = letterMac.keySet();
        List<String> letters = Arrays.asList(ImageResolver.letters);
        List<String> correctLetter = (List)letters.stream().filter((x) -> {
            return !letterMacKey.contains(x);
        }).collect(Collectors.toList());
        int ix = 0;
        int anomalousCount = 0;
        Iterator unassignedIterator = this.roxsFaces.iterator();

        while(unassignedIterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)unassignedIterator.next();
            if (roxsFace.getSubRoxs() == null) {
                // Assumes there are at least as many unused roxs as unbound faces; otherwise get
                // throws IndexOutOfBoundsException.
                SubRoxs anomalousRox = (SubRoxs)existList.get(ix++);
                roxsFace.setSubRoxs(anomalousRox);
                String letter = (String)macLetter.get(anomalousRox.mac);
                if (letter != null) {
                    roxsFace.setRes(CommonUtils.indexOfElement(ImageResolver.letters, letter));
                } else {
                    roxsFace.setRes(CommonUtils.indexOfElement(ImageResolver.letters, (String)correctLetter.get(anomalousCount++)));
                }
            }
        }

        // Faces end up in letter order, whatever order the binding happened in.
        Collections.sort(this.roxsFaces, SequencePlusGameGroup::compareFacesByLetter);
        return this.roxsFaces;
    }

    /**
     * Rebinds faces from another face list rf. A face whose letter appears in rf takes that face's
     * rox. Otherwise it is cleared when matched is false, or when its rox is marked as a match in
     * roxsFaces or roxsFacesOrder. Otherwise it keeps its rox. Cleared faces are refilled as in
     * the other overload, taking a letter from rf by mac when one exists.
     */
    public void assignRoxsFaceOrder(ArrayList<SequencePlusRoxsFace> rf, boolean matched) {
        // Keyed by the face letter despite the variable name; duplicate letters keep the later
        // face.
        Map<String, SequencePlusRoxsFace> macRox = rf.stream().collect(Collectors.toMap(SequencePlusGameGroup::getFaceLetter, Function.identity(), (previous, latest) -> latest));
        // Keyed by the rox mac of each face in rf, so every face in rf needs a bound SubRoxs here.
        Map<String, SequencePlusRoxsFace> letterMac = rf.stream().collect(Collectors.toMap(SequencePlusGameGroup::getFaceMac, Function.identity(), (previous, latest) -> latest));
        List<String> existMac = new ArrayList();
        List<String> existMacStep = new ArrayList();
        if (matched) {
            Iterator matchIterator = this.roxsFaces.iterator();

            while(matchIterator.hasNext()) {
                SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)matchIterator.next();
                if (roxsFace.isMatch()) {
                    existMacStep.add(roxsFace.getSubRoxs().mac);
                }
            }

            matchIterator = this.roxsFacesOrder.iterator();

            while(matchIterator.hasNext()) {
                SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)matchIterator.next();
                if (roxsFace.isMatch()) {
                    existMacStep.add(roxsFace.getSubRoxs().mac);
                }
            }
        }

        Iterator faceIterator = this.roxsFaces.iterator();

        while(faceIterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)faceIterator.next();
            SequencePlusRoxsFace sequencePlusRoxsFace = (SequencePlusRoxsFace)macRox.get(roxsFace.getLetter());
            if (sequencePlusRoxsFace != null) {
                roxsFace.setSubRoxs(sequencePlusRoxsFace.getSubRoxs());
                existMac.add(sequencePlusRoxsFace.getSubRoxs().mac);
            } else if (!matched) {
                roxsFace.setSubRoxs((SubRoxs)null);
            } else if (existMacStep.contains(roxsFace.getSubRoxs().mac)) {
                roxsFace.setSubRoxs((SubRoxs)null);
            } else {
                existMac.add(roxsFace.getSubRoxs().mac);
            }
        }

        List<SubRoxs> existList = (List)this.subRoxsList.stream().filter((x) -> {
            return !existMac.contains(x.mac);
        }).collect(Collectors.toList());
        // Letters already used in rf are excluded, so a fallback letter never collides with one
        // taken from rf.
        Set<String> letterMacKey = macRox.keySet();
        List<String> letters = Arrays.asList(ImageResolver.letters);
        List<String> correctLetter = (List)letters.stream().filter((x) -> {
            return !letterMacKey.contains(x);
        }).collect(Collectors.toList());
        int ix = 0;
        int anomalousCount = 0;
        Iterator unassignedIterator = this.roxsFaces.iterator();

        while(unassignedIterator.hasNext()) {
            SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)unassignedIterator.next();
            if (roxsFace.getSubRoxs() == null) {
                // Needs as many unused roxs as faces cleared above, or get throws.
                SubRoxs anomalousRox = (SubRoxs)existList.get(ix++);
                roxsFace.setSubRoxs(anomalousRox);
                SequencePlusRoxsFace sequencePlusRoxsFace = (SequencePlusRoxsFace)letterMac.get(anomalousRox.mac);
                if (sequencePlusRoxsFace != null) {
                    roxsFace.setRes(CommonUtils.indexOfElement(ImageResolver.letters, sequencePlusRoxsFace.getLetter()));
                } else {
                    roxsFace.setRes(CommonUtils.indexOfElement(ImageResolver.letters, (String)correctLetter.get(anomalousCount++)));
                }
            }
        }

        Collections.sort(this.roxsFaces, SequencePlusGameGroup::compareFaceLetters);
    }

    /**
     * Relabels faces without changing their roxs. It takes every saved letter plus just enough
     * unsaved letters, in ImageResolver order, to match the face count. It then sorts them as
     * strings and hands them out by position. Example: 5 faces and 3 saved letters take the first
     * 2 unsaved letters. More saved letters than faces makes sub negative, and subList throws.
     */
    public ArrayList<SequencePlusRoxsFace> assignRoxsFaceRandom(SequencePlusParametersGroup parametersGroup) {
        Set<String> letterMacKey = parametersGroup.getStepsLetterMacMap().keySet();
        List<String> letters = Arrays.asList(ImageResolver.letters);
        List<String> correctLetter = (List)letters.stream().filter((x) -> {
            return !letterMacKey.contains(x);
        }).collect(Collectors.toList());
        int size = this.roxsFaces.size();
        List<String> sortList = new ArrayList(size);
        sortList.addAll(letterMacKey);
        int sub = size - letterMacKey.size();
        sortList.addAll(correctLetter.subList(0, sub));
        Collections.sort(sortList);

        for(int i = 0; i < this.roxsFaces.size(); ++i) {
            SequencePlusRoxsFace rox = (SequencePlusRoxsFace)this.roxsFaces.get(i);
            rox.setRes(CommonUtils.indexOfElement(ImageResolver.letters, (String)sortList.get(i)));
        }

        return this.roxsFaces;
    }

    public SequencePlusRound getLastRound() {
        // Returns null when there are no rounds; otherwise the choice of round rests on
        // RecyclerLayoutHelper.getItem with 1.
        return this.rounds.size() > 0 ? (SequencePlusRound)RecyclerLayoutHelper.getItem(this.rounds, 1) : null;
    }

    public SequencePlusRound getRoundByIndex(int index) {
        // Out-of-range indices give null instead of throwing.
        return index >= 0 && index < this.rounds.size() ? (SequencePlusRound)this.rounds.get(index) : null;
    }

    public void resetColorByCogniCage() {
        Iterator iterator = this.roxsFaces.iterator();

        while(iterator.hasNext()) {
            SequencePlusRoxsFace rf = (SequencePlusRoxsFace)iterator.next();
            rf.resetColor();
        }

    }

    /**
     * Returns 1 for a rox with a laser and 0 otherwise.
     */
    public int getInteraction(SubRoxs subRoxs) {
        return subRoxs.hasLaser() ? 1 : 0;
    }

    /**
     * A roundCount of 0 means no limit and 1 means a single round, so neither depends on history.
     * Otherwise, with autoStart on and outside rest and play, the round about to start is counted
     * too. Example: roundCount 3 with 2 stored rounds gives 3 < 3, so false.
     */
    public boolean haveNextRound(int roundCount, boolean autoStart) {
        if (roundCount == 0) {
            return true;
        } else if (roundCount == 1) {
            return false;
        } else {
            int roundCompletedCount = this.rounds.size();
            if (autoStart && !this.countdownRestIn && !this.started) {
                ++roundCompletedCount;
            }

            return roundCompletedCount < roundCount;
        }
    }

    private static String extractMac(SubRoxs roxs) {
        return roxs.mac;
    }

    private static String getFaceLetter(SequencePlusRoxsFace rf) {
        return rf.getLetter();
    }

    private static String getFaceMac(SequencePlusRoxsFace rf) {
        return rf.getSubRoxs().mac;
    }

    public static int compareFacesByLetter(SequencePlusRoxsFace rf, SequencePlusRoxsFace rf2) {
        return rf.getLetter().compareTo(rf2.getLetter());
    }

    private static int compareFaceLetters(SequencePlusRoxsFace rf, SequencePlusRoxsFace rf2) {
        return rf.getLetter().compareTo(rf2.getLetter());
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        super.updateRoxsListBefore(subRoxsList);
        this.subRoxsList = subRoxsList;
        if (CollectionUtils.isEmpty(this.roxsFaces)) {
            this.resetRoxFaces(subRoxsList);
            this.resetCanUseRoxList();
            // Seeds stepList with one step for the first non-dozing face; if all faces doze,
            // stepList stays empty.
            this.stepList.clear();
            Iterator iterator = this.roxsFaces.iterator();

            while(iterator.hasNext()) {
                SequencePlusRoxsFace roxsFace = (SequencePlusRoxsFace)iterator.next();
                if (!roxsFace.isDoze()) {
                    this.stepList.add(new SequencePlusGameGroupStep(roxsFace));
                    break;
                }
            }
        }

    }

    @Override
    public String toString() {
        return "SequencePlusGameGroup{groupId=" + this.groupId + ", subRoxsList=" + this.subRoxsList + ", disconnectedSubRoxsList=" + this.disconnectedSubRoxsList + ", statisticsTotalTime=" + this.statisticsTotalTime + ", roxsFaces=" + this.roxsFaces + ", canUseRox=" + this.canUseRox + ", stepList=" + this.stepList + ", addSequenceIndex=" + this.addSequenceIndex + ", rounds=" + this.rounds + ", started=" + this.started + ", tapsCount=" + this.tapsCount + ", startTime=" + this.startTime + ", endRoundTs=" + this.endRoundTs + ", currentSubRoxs=" + this.currentSubRoxs + ", startStepIndex=" + this.startStepIndex + ", currentStepIndex=" + this.currentStepIndex + ", cycle=" + this.cycle + ", lastTimeout=" + this.lastTimeout + ", countdownBeganRound=" + this.countdownBeganRound + ", countdownRestIn=" + this.countdownRestIn + ", isShowChart=" + this.isShowChart + ", macRoxState=" + this.macRoxState + '}';
    }
}
