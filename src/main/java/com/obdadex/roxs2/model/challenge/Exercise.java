/*
 * Describes a challenge exercise: display and skill data, scoring fields, a list of levels, and
 * underscore-prefixed fields for the current level, benchmark level, round, scan-to-start flag and
 * athlete. Each ExerciseLevel parses its preset JSON string into a VideoPreset on first use and
 * caches it. The level's game_id then chooses which parameter kind is returned. Both toString
 * methods build JSON-shaped text by hand.
 */
package com.obdadex.roxs2.model.challenge;

import app.json.JsonParser;

import com.obdadex.roxs2.model.club.ClubAthlete;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.video.VideoPreset;

import java.util.List;

public class Exercise {

    public String challenge_name;
    public String description;
    public String img;
    public String video;

    public int id;
    public String uid;

    public String primary_skill;
    public String primary_skill_uid;

    public int value;
    // 计算方法。
    public String compute_method;
    // 前置条件。
    public String condition;

    public int _level;
    public int _benchmark_level;
    public int _round;
    public boolean _scan_to_start;
    public Athlete _athlete;

    /**
     * Turns the zero-based benchmark level into a one-based number capped at the level count. With
     * 5 levels, _benchmark_level 2 gives 3 and _benchmark_level 5 gives min(6, 5) = 5. levels must
     * be non-null.
     */
    public int getBenchmarkLevelText() {
        return Math.min(this._benchmark_level + 1, levels.size());
    }

    public static class Athlete {
        public int id;
        /**
         * Defaults to "athlete", which makes getAthleteName return full_name.
         */
        public String type = "athlete";

        public String email;
        public String athlete;
        public String full_name;
        public String first_name;
        public String last_name;
        public String number;
        public String avatar;
        public String dev_sn;

        /**
         * Copies the ClubAthlete fields and builds full_name through a ClubAthletes wrapper; the
         * athlete field is left null.
         */
        public Athlete(ClubAthlete athlete) {
            this.id = athlete.id;
            this.email = athlete.email;
            ClubAthletes athletes = new ClubAthletes(athlete);
            this.full_name = athletes.getName();
            this.first_name = athlete.first_name;
            this.last_name = athlete.last_name;
            this.number = athlete.number;
            this.avatar = athlete.avatar;
            this.dev_sn = athlete.dev_sn;
        }

        /**
         * Any type other than "athlete" returns the athlete field instead of full_name.
         */
        public String getAthleteName() {
            if ("athlete".equals(type)) {
                return full_name;
            }
            return athlete;
        }

        @Override
        public String toString() {
            // String fields are quoted and id is not, so a null string field appears as the quoted
            // text "null".
            return "{" +
                    "\"id\":" + id +
                    ",\"type\":\"" + type + '\"' +
                    ",\"email\":\"" + email + '\"' +
                    ",\"athlete\":\"" + athlete + '\"' +
                    ",\"full_name\":\"" + full_name + '\"' +
                    ",\"first_name\":\"" + first_name + '\"' +
                    ",\"last_name\":\"" + last_name + '\"' +
                    ",\"number\":\"" + number + '\"' +
                    ",\"avatar\":\"" + avatar + '\"' +
                    ",\"dev_sn\":\"" + dev_sn + '\"' +
                    '}';
        }
    }

    public static class ExerciseLevel {
        public int id;
        public int game_id;
        public String uid;
        public String title;
        public int weighted_avg;
        public int roxs_num;
        public String preset;

        /**
         * Cache for the parsed preset; it stays null until getVideoPreset first runs.
         */
        private VideoPreset videoPreset;

        /**
         * Parses preset only on the first call and stamps this level's game_id onto the result.
         * Later calls reuse that object even if preset has changed since.
         */
        private VideoPreset getVideoPreset() {
            if (videoPreset == null) {
                videoPreset = JsonParser.instance.fromJson(VideoPreset.class, preset);
                videoPreset.setGameId(game_id);
            }
            return videoPreset;
        }

        /**
         * Returns SequencePlusParameters for ids 43, 48 and 52, OpenReact3Parameters for 34 and
         * 44, and null for any other id. Callers must check for null and cast the Object.
         */
        public Object getBaseParameters() {
            // Game ids grouped by the kind of parameters their presets carry
            switch (game_id) {
                case 43:
                case 48:
                case 52:
                    return getSequencePlusParameters();
                case 34:
                case 44:
                    return getOpenReact3Parameters();
                default:
                    return null;
            }
        }

        /**
         * This and getSequencePlusParameters both read from the same cached VideoPreset.
         */
        public OpenReact3Parameters getOpenReact3Parameters() {
            return getVideoPreset().getOpenReact3Parameters();
        }

        public SequencePlusParameters getSequencePlusParameters() {
            return getVideoPreset().getSequencePlusParameters();
        }
    }

    public int created_by;
    public int updated_by;
    public int status;
    public String create_time;
    public String update_time;
    public int weight;
    /**
     * getBenchmarkLevelText uses its size as the upper bound.
     */
    public List<ExerciseLevel> levels;
    public int roxs_num;

    @Override
    public String toString() {
        // Leaves out levels and roxs_num. _athlete is embedded unquoted through Athlete.toString,
        // and prints as null when unset.
        return "{" +
                "\"created_by\":" + created_by +
                ",\"value\":" + value +
                ",\"update_time\":\"" + update_time + '\"' +
                ",\"description\":\"" + description + '\"' +
                ",\"compute_method\":\"" + compute_method + '\"' +
                ",\"challenge_name\":\"" + challenge_name + '\"' +
                ",\"updated_by\":" + updated_by +
                ",\"img\":\"" + img + '\"' +
                ",\"condition\":\"" + condition + '\"' +
                ",\"id\":" + id +
                ",\"weight\":" + weight +
                ",\"primary_skill_uid\":\"" + primary_skill_uid + '\"' +
                ",\"status\":" + status +
                ",\"video\":\"" + video + '\"' +
                ",\"create_time\":\"" + create_time + '\"' +
                ",\"uid\":\"" + uid + '\"' +
                ",\"primary_skill\":\"" + primary_skill + '\"' +
                ",\"_athlete\":" + _athlete +
                ",\"_level\":" + _level +
                ",\"_benchmark_level\":" + _benchmark_level +
                ",\"_round\":" + _round +
                ",\"_scan_to_start\":" + _scan_to_start +
                '}';
    }
}
