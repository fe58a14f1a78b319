/*
 * One player's entry in a multiplayer session: assigned colors, tap and miss totals, a position
 * number and an optional linked athlete used for the display name.
 */
package com.obdadex.roxs2.model.session;

import android.content.Context;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.Athlete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionSessionMultiColors implements Serializable {

    private static final long serialVersionUID = 5692889761261018675L;
    private List<String> colors;
    public int totalTaps;
    public int totalMiss;
    public String description;
    public int number;
    private Athlete athlete;

    public Athlete getAthlete() {
        return athlete;
    }

    public List<String> getColors() {
        // Copies into a new upper-cased list; getColorsLower returns the stored list itself with
        // its original case.
        List<String> list = new ArrayList<>();
        for (String str : this.colors) {
            list.add(str.toUpperCase());
        }
        return list;
    }

    public List<String> getColorsLower() {
        return colors;
    }

    public int getFictitiousAthleteId() {
        // Negates positive numbers, e.g. 3 gives -3, keeping these ids apart from positive ones;
        // zero and negative values pass through unchanged.
        return number > 0 ? -number : number;
    }

    public String getName(Context context) {
        if (athlete == null) {
            return context.getString(R.string.athlete) + " " + number;
        } else {
            return athlete.athlete;
        }
    }

    public void setAthlete(Athlete athlete) {
        this.athlete = athlete;
    }
}
