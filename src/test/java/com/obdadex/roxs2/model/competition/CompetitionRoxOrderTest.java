/*
 * Checks CompetitionRoxOrder.haveRepeat against a list of earlier orders. It is a repeat when one
 * position holds the same id in the last two orders and the new one, or when more than half of the
 * positions match an earlier order. Neither rule applies when only one or two positions are
 * compared.
 */
package com.obdadex.roxs2.model.competition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** haveRepeat: three rounds in a row on one position, or a strict majority over more than two. */
public class CompetitionRoxOrderTest {
    private static CompetitionRoxOrder order(String... ids) {
        CompetitionRoxOrder order = new CompetitionRoxOrder();
        for (String id : ids) {
            order.add(id);
        }
        return order;
    }

    private static List<CompetitionRoxOrder> history(CompetitionRoxOrder... orders) {
        List<CompetitionRoxOrder> list = new ArrayList<>();
        for (CompetitionRoxOrder o : orders) {
            list.add(o);
        }
        return list;
    }

    @Test
    public void sameRoxThreeRoundsRunningAtOnePositionIsARepeat() {
        // Position 0 holds "a" in both earlier orders, so a third "a" there makes three in a row.
        List<CompetitionRoxOrder> list = history(order("a", "x"), order("a", "y"));
        assertTrue(order("a", "z").haveRepeat(list));
        assertFalse(order("b", "z").haveRepeat(list));
    }

    @Test
    public void strictMajorityOfMatchingPositionsIsARepeat() {
        List<CompetitionRoxOrder> list = history(order("a", "b", "c", "d"));
        // 3 of 4 positions match, which is more than half; 2 of 4 at the next line is not.
        assertTrue(order("a", "b", "c", "x").haveRepeat(list));
        assertFalse(order("a", "b", "x", "y").haveRepeat(list));
    }

    @Test
    public void oneOrTwoComparedPositionsAreNeverAMajority() {
        // Even three matching rounds in a row on a single position are not a repeat.
        assertFalse(order("a").haveRepeat(history(order("a"), order("a"))));
        // Both of two positions match, but two compared positions never count.
        assertFalse(order("a", "b").haveRepeat(history(order("a", "b"))));
    }
}
