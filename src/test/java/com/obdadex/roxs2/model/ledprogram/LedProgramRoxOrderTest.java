/*
 * Builds orders of pod ids and checks haveRepeat against a list of earlier orders.
 */
package com.obdadex.roxs2.model.ledprogram;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The LED program's haveRepeat follows the same rule as Beat Me's. */
public class LedProgramRoxOrderTest {
    /**
     * Adds each id in turn, so a position in the varargs is the same position in the order.
     */
    private static LedProgramRoxOrder order(String... ids) {
        LedProgramRoxOrder order = new LedProgramRoxOrder();
        for (String id : ids) {
            order.add(id);
        }
        return order;
    }

    @Test
    public void threeInARowOrAStrictMajorityIsARepeat() {
        List<LedProgramRoxOrder> list = new ArrayList<>();
        list.add(order("a", "b", "c"));
        list.add(order("a", "x", "y"));
        // "a" would lead for a third time in a row, after leading both earlier orders.
        assertTrue(order("a", "q", "r").haveRepeat(list));
        // Matches [a, x, y] at two of three positions, a strict majority.
        assertTrue(order("z", "x", "y").haveRepeat(list));
        // Only "x" matches, one position of three, and "z" breaks the run of "a", so there is no
        // repeat.
        assertFalse(order("z", "x", "r").haveRepeat(list));
    }
}
