/*
 * Selectable club class with an id, a name and lists of member athlete and coach ids. getName
 * returns the class name as stored, and equality and hashing use only the id. getNone builds a
 * placeholder entry with id -1, named by the R.string.none resource.
 */
package com.obdadex.roxs2.model.club;

import app.selection.SelectableItem;

import android.content.Context;

import com.obdadex.roxs2.R;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ClubClasses implements Serializable, SelectableItem {
    private static final long serialVersionUID = 6908029404158689352L;
    private int id;
    private String class_name;
    private List<Integer> athletes_id;
    private List<Integer> coaches_id;

    /**
     * The placeholder's id lists stay null; because equality is id-based, any other class with id
     * -1 equals it.
     */
    public static ClubClasses getNone(Context context) {
        ClubClasses clubClasses = new ClubClasses();
        clubClasses.setId(-1);
        clubClasses.setClass_name(context.getString(R.string.none));
        return clubClasses;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unlike the athlete and coach name getters, this can return null when no name was set, so
     * getName can return null too.
     */
    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public List<Integer> getAthletes_id() {
        return athletes_id;
    }

    public void setAthletes_id(List<Integer> athletes_id) {
        this.athletes_id = athletes_id;
    }

    public List<Integer> getCoaches_id() {
        return coaches_id;
    }

    public void setCoaches_id(List<Integer> coaches_id) {
        this.coaches_id = coaches_id;
    }

    @Override
    public String getName() {
        return getClass_name();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClubClasses clubCoaches = (ClubClasses) o;
        return Integer.valueOf(id).equals(clubCoaches.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
