/*
 * Immutable, serializable snapshot of one athlete assigned to a drill, with free-text notes. The
 * constructor copies the athlete's id, team, class, coach and club flag into final primitive
 * fields. Later changes to the Athlete therefore do not alter those copies, while getAthlete still
 * returns the same Athlete reference.
 */
package com.obdadex.roxs2.model.club;

import com.obdadex.roxs2.model.Athlete;

import java.io.Serializable;

public class AssignResultsInfo
        implements Serializable
{
    private static final long serialVersionUID = -4141019078949463717L;
    private final int athlete_id;
    private final String drill_name;
    private final String notes;
    private final int teamId;
    private final int classId;
    private final int coachId;
    private final boolean clubAthletes;
    private final Athlete athlete;

    /**
     * athlete must be non-null; its getters are called here, so a null argument throws
     * NullPointerException before any field is set.
     */
    public AssignResultsInfo(Athlete athlete, String drill_name, String notes) {
        this.athlete_id = athlete.getId();
        this.drill_name = drill_name;
        this.notes = notes;
        this.teamId = athlete.getTeamId();
        this.classId = athlete.getClassId();
        this.coachId = athlete.getCoachId();
        this.clubAthletes = athlete.isClubAthletes();
        this.athlete = athlete;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public int getAthlete_id() {
        return athlete_id;
    }

    public int getClassId() {
        return classId;
    }

    public int getCoachId() {
        return coachId;
    }

    public String getDrill_name() {
        return drill_name;
    }

    public String getNotes() {
        return notes;
    }

    public int getTeamId() {
        return teamId;
    }

    public boolean isClubAthletes() {
        return clubAthletes;
    }
}
