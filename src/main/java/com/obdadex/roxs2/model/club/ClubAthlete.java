/*
 * Serializable record of one club athlete, with public fields that are assigned directly and a
 * nested level entry; getLevel turns that entry's text level into an int.
 */
package com.obdadex.roxs2.model.club;

import app.validation.CompetitionValidator;

import java.io.Serializable;

public class ClubAthlete
        implements Serializable
{
    public String active_date;
    public String avatar;
    public String birthday;
    public Integer club_id;
    public String country;
    public String create_time;
    public String dev_sn;
    public String email;
    public String first_name;
    public String foot_capacity;
    public String gender;
    public Integer id;
    public String last_name;
    public LevelBean level;
    public String license;
    public String notes;
    public String number;
    public String position;
    public String update_time;
    public Integer user_id;

    /**
     * Links a level string to an athlete, a club athlete and an exercise; the level stays text
     * until getLevel parses it.
     */
    public static class LevelBean
            implements Serializable
    {
        public int athlete_id;
        public int club_athlete_id;
        public String exercise_uid;
        public String level;
    }

    /**
     * Returns 0 when no level entry is present; otherwise the text goes to
     * CompetitionValidator.toInt, with 0 as the first argument.
     */
    public int getLevel()
    {
        if (this.level == null) {
            return 0;
        }
        return CompetitionValidator.toInt(0, this.level.level);
    }
}
