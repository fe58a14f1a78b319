/*
 * Lightweight selectable athlete holding only an id, first and last names and a number, built
 * either directly or from a full ClubAthlete. The name and number getters return empty strings
 * instead of null. getName joins the non-empty parts with single spaces. Equality and hashing
 * depend only on id, so two entries with the same id but different names count as one in sets and
 * maps.
 */
package com.obdadex.roxs2.model.club;

import app.selection.SelectableItem;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

public class ClubAthletes implements Serializable, SelectableItem {
    private static final long serialVersionUID = -2842362523048321876L;
    private int id;
    private String first_name;
    private String last_name;
    private String number;

    public ClubAthletes() {
    }

    public ClubAthletes(int id, String first_name, String last_name, String number) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.number = number;
    }

    /**
     * Copies four fields from clubAthlete; its id is an Integer, so a null id throws
     * NullPointerException on unboxing.
     */
    public ClubAthletes(ClubAthlete clubAthlete) {
        this.id = clubAthlete.id;
        this.first_name = clubAthlete.first_name;
        this.last_name = clubAthlete.last_name;
        this.number = clubAthlete.number;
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

    @Override
    public String getName() {

        // Example: first "Ana", empty last name and number "7" give "Ana 7"; when all parts are
        // empty the result is "".
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(getFirst_name())) {
            sb.append(getFirst_name());
        }

        if (!TextUtils.isEmpty(getLast_name())) {
            // The separator is added only after earlier text, so there is never a leading or
            // doubled space.
            if (sb.length() > 0) sb.append(" ");
            sb.append(getLast_name());
        }

        if (!TextUtils.isEmpty(getNumber())) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(getNumber());
        }

        return sb.toString();
    }

    public String getNumber() {
        return number == null ? "" : number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClubAthletes clubAthletes = (ClubAthletes) o;
        // Compares ids only and ignores names and number, which keeps equals consistent with
        // hashCode.
        return Integer.valueOf(id).equals(clubAthletes.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
