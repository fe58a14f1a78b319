/*
 * Multiplayer results for a session: each player's colors and taps, with lookups for the winner,
 * the other players and per-player totals. The first lookup builds a cached copy of players_colors
 * sorted by taps, most first, and numbers each player by input position; later changes to
 * players_colors do not reach that copy.
 */
package com.obdadex.roxs2.model.session;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionSessionMulti implements Serializable {
    private static final long serialVersionUID = 4682220397173565634L;
    public List<CollectionSessionMultiColors> players_colors;
    public int total_roxs;
    public int number_of_players;
    public boolean deactivate_all;

    private List<CollectionSessionMultiColors> sort;


    /**
     * Indexes players_colors in input order, not by rank; sort still runs first so that number,
     * used in the default name, is set. An out-of-range playNum gives an empty string.
     */
    public String getAthleteTotalTaps(int playNum, Context context, String prefix) {
        sort();
        if (playNum < players_colors.size()) {
            CollectionSessionMultiColors colors = players_colors.get(playNum);
            return colors.getName(context) + " " + prefix + " " + colors.totalTaps;
        }
        return "";
    }

    public String getOtherName(Context context) {
        sort();
        StringBuilder sb = new StringBuilder();
        // Starts at 1 to skip the winner; names are joined with commas and no spaces.
        for (int i = 1; i < sort.size(); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sort.get(i).getName(context));
        }
        return sb.toString();
    }

    public String getWinnerName(Context context) {
        sort();
        return sort.get(0).getName(context);
    }

    private void sort() {
        if (sort == null) {
            sort = new ArrayList<>(players_colors);
            for (int i = 0; i < sort.size(); i++) {
                CollectionSessionMultiColors colors = sort.get(i);
                colors.number = i + 1;
            }
            // Most taps first
            Collections.sort(sort, CollectionSessionMulti::compareByTotalTaps);
        }
    }

    /**
     * Orders players by total taps, most first.
     */
    public static int compareByTotalTaps(CollectionSessionMultiColors o1, CollectionSessionMultiColors o2) {
        return o2.totalTaps - o1.totalTaps;
    }
}
