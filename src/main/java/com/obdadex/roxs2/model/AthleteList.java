/*
 * Holds a list of Athlete objects in the single public field athlete_list.
 */
package com.obdadex.roxs2.model;

import java.util.List;

public class AthleteList {
    public List<Athlete> athlete_list;
}
