/*
 * Tests SequencePlusGameGroup's step index, which walks the group's steps from a random start and
 * wraps around. It also tests the group's two ways of binding step letters to pods. A cycle closes
 * when the index returns to its start; the group then counts the cycle and flags the newest
 * reaction in its round. Binding matches the MACs named in the steps to pod MACs. Pods that no
 * step names get letters that no step uses, and the faces come back in letter order.
 */
package com.obdadex.roxs2.model.sequenceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sequence+: stepping through a group's steps in cycles, and binding letters to pods. */
@RunWith(RobolectricTestRunner.class)
public class SequencePlusGameGroupTest {
    /**
     * Filled by group(), which each test calls once on its own test instance, so the list only
     * ever holds that test's pods.
     */
    private final List<SubRoxs> pods = new ArrayList<>();

    private SequencePlusGameGroup group(int podCount) {
        for (int i = 1; i <= podCount; i++) {
            // Pod i gets the MAC AA:BB:CC:DD:EE:0i, so i must stay below 10 for the last part to
            // remain two digits.
            pods.add(new SubRoxs("AA:BB:CC:DD:EE:00", "AA:BB:CC:DD:EE:0" + i, "15", i));
        }
        // The group receives a copy of the list, not the field itself.
        return new SequencePlusGameGroup(new RoxsGroup(1, new ArrayList<>(pods)));
    }

    /**
     * Reads the varargs as letter and MAC pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException. Every pod gets the single color "ff0000", and all pods sit
     * in one step of one group.
     */
    private static SequencePlusParametersGroup steps(String... letterAndMac) {
        List<SequencePlusParametersStepRox> roxs = new ArrayList<>();
        for (int i = 0; i < letterAndMac.length; i += 2) {
            roxs.add(new SequencePlusParametersStepRox(letterAndMac[i], letterAndMac[i + 1], Collections.singletonList("ff0000")));
        }
        return new SequencePlusParametersGroup(Collections.singletonList(new SequencePlusParametersStep(roxs, "0", "0")), 1);
    }

    private static List<String> letters(List<SequencePlusRoxsFace> faces) {
        List<String> letters = new ArrayList<>();
        for (SequencePlusRoxsFace face : faces) {
            letters.add(face.getLetter());
        }
        return letters;
    }

    @Test
    public void aCycleEndsWhenTheStepIndexComesBackToItsStart() {
        SequencePlusGameGroup group = group(3);
        // Replaces the group's own steps with one step per face, so index i means face i.
        group.stepList.clear();
        for (SequencePlusRoxsFace face : group.roxsFaces) {
            group.stepList.add(new SequencePlusGameGroupStep(face));
        }
        // A Random that always answers 1 fixes the start index at 1.
        group.randomStepIndex(true, new Random() {
            @Override
            public int nextInt(int bound) {
                return 1;
            }
        });
        SequencePlusRound round = new SequencePlusRound();
        group.addSequenceRound(round);
        SequencePlusReactionTime first = new SequencePlusReactionTime(0, 2, "B", SequencePlusReactionTime.TAP, 100);
        SequencePlusReactionTime last = new SequencePlusReactionTime(0, 3, "C", SequencePlusReactionTime.TAP, 100);
        // The round is added to the group before its reactions, so last is the newest entry when
        // the cycle closes.
        round.addReactionTime(first);
        round.addReactionTime(last);

        assertSame(group.stepList.get(1), group.getCurrentStep());
        // From start 1 the index steps to 2, then wraps to 0; neither is the start, so both calls
        // return false.
        assertFalse(group.addStepIndex());
        assertFalse(group.addStepIndex());
        assertSame(group.stepList.get(0), group.getCurrentStep());
        // Returning to 1 closes the cycle: the call returns true, cycle becomes 1, and only the
        // newest reaction, last, is flagged.
        assertTrue(group.addStepIndex());
        assertEquals(1, group.cycle);
        assertTrue(last.isCycleLast());
        assertFalse(first.isCycleLast());
    }

    @Test
    public void orderedAssignmentBindsMappedLettersThenFillsLeftovers() {
        SequencePlusGameGroup group = group(3);
        // A is mapped to pod 3, B to pod 1; pod 2 is left over and keeps its mapped letter D.
        List<SequencePlusRoxsFace> faces = group.assignRoxsFaceOrder(
                steps("A", "aabbccddee03", "B", "aabbccddee01", "D", "aabbccddee02"));
        // Each letter lands on the pod whose MAC its step named, matched despite the lowercase and
        // missing colons, and the list is in letter order.
        assertEquals(Arrays.asList("A", "B", "D"), letters(faces));
        assertEquals("AA:BB:CC:DD:EE:03", faces.get(0).getSubRoxs().mac);
        assertEquals("AA:BB:CC:DD:EE:01", faces.get(1).getSubRoxs().mac);
        assertEquals("AA:BB:CC:DD:EE:02", faces.get(2).getSubRoxs().mac);
    }

    @Test
    public void leftoverWithoutAMappedLetterTakesTheFirstUnusedOne() {
        SequencePlusGameGroup group = group(3);
        // No step names pod 2, so it takes B, the first letter that neither A nor C uses, and
        // sorts between them.
        List<SequencePlusRoxsFace> faces = group.assignRoxsFaceOrder(steps("A", "aabbccddee03", "C", "aabbccddee01"));
        assertEquals(Arrays.asList("A", "B", "C"), letters(faces));
        assertEquals("AA:BB:CC:DD:EE:02", faces.get(1).getSubRoxs().mac);
    }

    @Test
    public void randomAssignmentKeepsUsedLettersAndFillsFromUnusedOnes() {
        SequencePlusGameGroup group = group(4);
        // B and F stay on pods 1 and 2, and pods 3 and 4 take A and C; which of them gets which is
        // not checked.
        List<SequencePlusRoxsFace> faces = group.assignRoxsFaceRandom(steps("B", "aabbccddee01", "F", "aabbccddee02"));
        assertEquals(Arrays.asList("A", "B", "C", "F"), letters(faces));
    }
}
