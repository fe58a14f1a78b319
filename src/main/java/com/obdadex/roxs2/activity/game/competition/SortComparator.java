/*
 * A single raw Comparator that dispatches, by caseIndex, to the comparison methods of three
 * unrelated screens.
 */
package com.obdadex.roxs2.activity.game.competition;

import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.model.competition.CompetitionPlayerResult;
import com.obdadex.roxs2.model.db.LedNode;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;

import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int caseIndex;

    public SortComparator(int i) {
        this.caseIndex = i;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments are cast to the type of the chosen case, so sorting a list of another
        // type throws ClassCastException; 0 compares competition results, 1 compares sequence
        // faces by letter, and any other index compares LED nodes by grid.
        switch (this.caseIndex) {
            case 0:
                return GameCompetitionActivity.compareResults((CompetitionPlayerResult) first, (CompetitionPlayerResult) second);
            case 1:
                return OrderCustomSetupActivity.compareByLetter((SequencePlusRoxsFace) first, (SequencePlusRoxsFace) second);
            default:
                return LedTestFragment.compareByGrid((LedNode) first, (LedNode) second);
        }
    }
}
