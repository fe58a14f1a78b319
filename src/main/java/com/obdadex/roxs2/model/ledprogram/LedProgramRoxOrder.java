/*
 * Holds a sequence of MAC strings in insertion order and decides whether it repeats the orders
 * just before it. haveRepeat compares each position against up to two earlier orders from the
 * caller's list, reading through get so that positions past an order's end come back as null.
 */
package com.obdadex.roxs2.model.ledprogram;

import app.layout.RecyclerLayoutHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class LedProgramRoxOrder.
 *
 */
public class LedProgramRoxOrder implements Serializable {
    private static final long serialVersionUID = 2929276727330513355L;

    /** The mac list. */
    private final List<String> macList = new ArrayList<>();

    /**
     * Yields null instead of throwing for an index at or past the end, so a shorter order simply
     * fails to match at those positions.
     */
    private String get(int index) {
        String result = null;
        if (macList.size() > index) {
            result = macList.get(index);
        }
        return result;
    }

    /**
     * Adds the mac.
     *
     * @param mac the mac
     */
    public void add(final String mac) {
        macList.add(mac);
    }

    /**
     * Have repeat.
     *
     * @param beforeList the before list
     * @return true, if this order repeats the previous ones
     */
    public boolean haveRepeat(List<LedProgramRoxOrder> beforeList) {
        boolean result = false;
        LedProgramRoxOrder pushBefore1 = (LedProgramRoxOrder) RecyclerLayoutHelper.getFromEnd(beforeList, 1);
        LedProgramRoxOrder pushBefore2 = null;
        if (beforeList.size() > 1) {
            pushBefore2 = (LedProgramRoxOrder) RecyclerLayoutHelper.getFromEnd(beforeList, 2);
        }

        int minSize = Math.min(pushBefore1.size(), macList.size());

        // A shared length of exactly one never counts as a repeat; a length of zero skips the loop
        // and also returns false.
        if (minSize == 1) {
            result = false;
        } else {
            int total = 0;
            int count = 0;
            for (int i = 0; i < minSize; i++) {
                String mac1 = get(i);
                String mac2 = pushBefore1.get(i);
                String mac3 = pushBefore2 == null ? null : pushBefore2.get(i);
                total++;
                if (mac1 != null) {
                    // A match with both earlier orders at one position ends the search at once;
                    // when beforeList has a single entry pushBefore2 stays null, every mac3 is
                    // null, and this test cannot pass.
                    if (mac1.equals(mac2) && mac1.equals(mac3)) {
                        result = true;
                        break;
                    }
                    if (mac1.equals(mac2)) {
                        count++;
                    }
                }
            }

            // Otherwise most positions must match the latest earlier order: with minSize 4 and
            // three matches, 3 > 4/2 gives true, while with minSize 2 total never exceeds 2, so
            // only the check above can succeed.
            if (total > 2 && count > total / 2) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Size.
     *
     * @return the int
     */
    public int size() {
        return macList.size();
    }

}
