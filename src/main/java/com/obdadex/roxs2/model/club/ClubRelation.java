/*
 * Serializable holder of a club's classes, coaches, athletes and teams. Each getter returns a
 * fresh empty list when its field is null, so callers can iterate without a null check.
 */
package com.obdadex.roxs2.model.club;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClubRelation
        implements Serializable
{
    private static final long serialVersionUID = -4767381232847311042L;
    private List<ClubClasses> classes;
    private List<ClubCoaches> coaches;
    private List<ClubAthletes> athletes;
    private List<ClubTeams> teams;

    public List<ClubAthletes> getAthletes()
    {
        // The empty list returned for null is new on each call and is not stored, so items added
        // to it are lost. When the field is set, the stored list itself is returned, and changes
        // to it persist.
        return this.athletes == null ? new ArrayList() : this.athletes;
    }

    public List<ClubClasses> getClasses()
    {
        return this.classes == null ? new ArrayList() : this.classes;
    }

    public List<ClubCoaches> getCoaches()
    {
        return this.coaches == null ? new ArrayList() : this.coaches;
    }

    public List<ClubTeams> getTeams()
    {
        return this.teams == null ? new ArrayList() : this.teams;
    }

    public void setAthletes(List<ClubAthletes> athletes)
    {
        this.athletes = athletes;
    }

    public void setClasses(List<ClubClasses> classes)
    {
        this.classes = classes;
    }

    public void setCoaches(List<ClubCoaches> coaches)
    {
        this.coaches = coaches;
    }

    public void setTeams(List<ClubTeams> teams)
    {
        this.teams = teams;
    }
}
