/*
 * Selectable club coach with an id, first and last names, and lists of the athlete, class and team
 * ids linked to the coach. The name getters replace null with an empty string. getName joins first
 * and last name with a space, and equality and hashing use only the id. getNone creates a
 * placeholder with id -1 whose first name is the localized none text.
 */
package com.obdadex.roxs2.model.club;

import app.selection.SelectableItem;

import android.content.Context;

import com.obdadex.roxs2.R;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ClubCoaches implements Serializable, SelectableItem {
    private static final long serialVersionUID = 8419811724908117519L;
    private int id;
    private String first_name;
    private String last_name;
    private List<Integer> athletes_id;
    private List<Integer> classes_id;
    private List<Integer> teams_id;

    /**
     * The placeholder has no last name, so its getName returns the none text followed by a
     * trailing space.
     */
    public static ClubCoaches getNone(Context context) {
        ClubCoaches clubCoaches = new ClubCoaches();
        clubCoaches.setId(-1);
        clubCoaches.setFirst_name(context.getString(R.string.none));
        return clubCoaches;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name == null ? "" : first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name == null ? "" : last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * Returns null when no list was set; the id lists are not defaulted the way the names are.
     */
    public List<Integer> getAthletes_id() {
        return athletes_id;
    }

    public void setAthletes_id(List<Integer> athletes_id) {
        this.athletes_id = athletes_id;
    }

    public List<Integer> getClasses_id() {
        return classes_id;
    }

    public void setClasses_id(List<Integer> classes_id) {
        this.classes_id = classes_id;
    }

    public List<Integer> getTeams_id() {
        return teams_id;
    }

    public void setTeams_id(List<Integer> teams_id) {
        this.teams_id = teams_id;
    }

    @Override
    public String getName() {
        // Always inserts the space, even when a part is empty: no names give " ", and only first
        // name "Li" gives "Li ".
        return getFirst_name() + " " + getLast_name();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClubCoaches clubCoaches = (ClubCoaches) o;
        // Only ids are compared, matching hashCode, so name changes do not affect equality.
        return Integer.valueOf(id).equals(clubCoaches.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
