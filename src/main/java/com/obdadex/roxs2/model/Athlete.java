/*
 * Serializable athlete record that can be offered as a SelectableItem, exposing id as its identity
 * and athlete as its name. It is built either from an id, a name and a club flag, or from a
 * ClubAthletes entry plus team, class and coach ids, which always marks it as a club athlete.
 * Equality and hashing use only the id, so two records with the same id count as one in sets and
 * maps, whatever their other fields hold.
 */
package com.obdadex.roxs2.model;

import android.text.TextUtils;

import app.selection.SelectableItem;
import app.util3.TimeFormats;

import com.obdadex.roxs2.model.club.ClubAthletes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

public class Athlete implements Serializable, SelectableItem {

    public static final int DEF_ID_CLUB = -2;
    public static final int DEF_ID_USER = -1;
    private static final long serialVersionUID = -2711566626012043683L;

    public int id;
    public String sn;
    public String athlete;
    private String drill_name;
    public String avatar;
    public String email;
    public String birth_year;
    public int status;

    private boolean clubAthletes;

    private String note;

    private int teamId;
    private int classId;
    private int coachId;

    /**
     * Leaves teamId, classId and coachId at 0 and the other string fields null.
     */
    public Athlete(int id, String athlete, boolean clubAthletes) {
        this.id = id;
        this.athlete = athlete;
        this.clubAthletes = clubAthletes;
    }

    /**
     * Copies id and name from the ClubAthletes entry and forces the club flag to true, whatever it
     * was before.
     */
    public Athlete(ClubAthletes clubAthletes, int teamId, int classId, int coachId) {
        this.id = clubAthletes.getId();
        this.athlete = clubAthletes.getName();
        this.teamId = teamId;
        this.classId = classId;
        this.coachId = coachId;
        this.clubAthletes = true;
    }

    /**
     * @return 年龄文本，出生年份未知时为空
     */
    public String getAgeText() {
        // A null or empty birth_year becomes 0 and yields an empty string, as does "0"; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
        int birth_year = !TextUtils.isEmpty(this.birth_year) ? Integer.parseInt(this.birth_year) : 0;
        if (birth_year == 0) {
            return "";
        }
        Calendar calendar = TimeFormats.calendar;
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only year numbers are subtracted, so the birthday within the year is ignored: a
        // birth_year 12 less than the current year gives "12" for the whole year.
        int ageInt = calendar.get(Calendar.YEAR) - birth_year;
        return String.valueOf(ageInt);
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getCoachId() {
        return coachId;
    }

    public void setCoachId(int coachId) {
        this.coachId = coachId;
    }

    public String getDrill_name() {
        return drill_name;
    }

    public void setDrill_name(String drill_name) {
        this.drill_name = drill_name;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.athlete;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Athlete athlete = (Athlete) o;
        return Integer.valueOf(id).equals(athlete.id);
    }

    public boolean isClubAthletes() {
        return clubAthletes;
    }

    public void setClubAthletes(boolean clubAthletes) {
        this.clubAthletes = clubAthletes;
    }

    public boolean isDefAthlete() {
        // True only when status is exactly 9; any other status, including the default 0, returns
        // false.
        return status == 9;
    }

}
