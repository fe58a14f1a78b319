/*
 * Mirrors the preset JSON of a video and converts it into the parameter object for one game. Each
 * public get*Parameters method first checks gameId, which VideoItem sets after parsing, and
 * returns null on a mismatch. Otherwise it passes the shared fields through and fills gaps with
 * private defaults such as "Mid" brightness, "Normal_15" proximity, a rest time of 30 and one
 * round set. The nested CompetitionBean carries the competition block.
 */
package com.obdadex.roxs2.model.video;

import app.brightness.GameRegistry;

import android.text.TextUtils;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroupPlayer;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParametersGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.sequenceplus.GroupSequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoPreset implements Serializable {
    private static final long serialVersionUID = 2058139886002869162L;

    private List<String> colors;
    private List<String> colors2;
    private Integer rounds;
    private Integer rounds_set;
    /**
     * Nested competition settings. getCompetitionParameters reads this without a null check, so a
     * game 45 preset needs it.
     */
    private CompetitionBean competition;
    private boolean rox_random_enable;
    private String proximity;
    private String goal_type;
    private String goal_value;
    private String brightness;
    private int blinking_time;
    private String blinking;
    private String sound;
    private String timeout;
    private Integer rest_time;
    private String delay;
    private boolean deactivate_all;
    private List<SequencePlusParametersGroup> group_step;
    private List<GroupSequencePlus> group_sequence;
    private LedProgramParametersGroup group_setup;
    /**
     * Drives each getter's game check and is set through setGameId; while it is 0, each getter
     * that compares with a fixed id returns null.
     */
    private int gameId;
    private boolean scan_to_start;
    private String start;
    private String sensitivity;
    private boolean reverse_tap;
    private String distraction_sound;
    private boolean random_start;
    private int cycles;
    private int level_from;
    private String trials;
    private double first_duration;
    private double second_duration;
    private String balance_level;

    /**
     * Falls back from rounds_set to rounds and then to 1. For example, a missing rounds_set with
     * rounds 3 gives 3, and both missing gives 1; getRoundsSet skips the rounds step.
     */
    private int getBodyControlRoundsSet() {
        Integer i = rounds_set;
        if (i == null) i = rounds;
        if (i == null) return 1;
        return i;
    }

    private String getBrightness() {
        return TextUtils.isEmpty(brightness) ? "Mid" : brightness;
    }

    private int getRestTime() {
        // default rest time
        return rest_time == null ? 30 : rest_time;
    }

    /**
     * Only rounds_set counts here, so a missing value becomes 1 even when rounds is present.
     */
    private int getRoundsSet() {
        Integer i = rounds_set;
        if (i == null) {
            i = 1;
        }
        return i;
    }


    /**
     * rounds is the round count here and defaults to 1; blinking_time is an int field, so it is 0
     * when absent.
     */
    public BallPassingParameters getBallPassingParameters() {
        if (this.gameId != 36) {
            return null;
        }
        Integer i = this.rounds;
        if (i == null) {
            i = 1;
        }
        return new BallPassingParameters(i, blinking_time, getBrightness(), colors);
    }

    public BodyControlParameters getBodyControlParameters() {
        if (this.gameId != 35) {
            return null;
        }
        // This is the only getter that uses the rounds_set-then-rounds fallback for its round
        // sets.
        return new BodyControlParameters(goal_type,
                CompetitionValidator.parseOrDefault(0, goal_value),
                getBodyControlRoundsSet(),
                getRestTime(), start,
                getBrightness(), blinking,
                sound, timeout, delay, balance_level, sensitivity, getProximity(), colors);
    }

    public CompetitionParameters getCompetitionParameters(int rocksNum) {
        if (this.gameId != 45) {
            return null;
        }
        // These locals shadow the fields of the same name, so deactivate_all comes from the
        // competition object, not from the top-level key; auto_balance is always false.
        boolean deactivate_all = CompetitionBean.isDeactivateAll(competition);
        boolean multi_rox = CompetitionBean.isMultiRox(competition);
        boolean auto_balance = false;
        List<CompetitionParametersGroup> group_setup = new ArrayList<>();
        List<CompetitionParametersGroupPlayer> group_setup_player = new ArrayList<>();
        // Creates one player per colour list, all in one group sized by rocksNum. For example,
        // athletes_colors [[red, blue], [green]] with 6 rox gives one group of 6 holding two
        // players.
        List<List<String>> arr = CompetitionBean.getAthletesColors(competition);
        for (List<String> list : arr) {
            group_setup_player.add(new CompetitionParametersGroupPlayer(list));
        }
        group_setup.add(new CompetitionParametersGroup(rocksNum, group_setup_player));

        // brightness is passed as parsed here, without the "Mid" default that getBrightness
        // applies.
        return new CompetitionParameters(goal_type, CompetitionValidator.parseOrDefault(0, goal_value),
                getProximity(), start, brightness, blinking, sound, timeout, delay, sensitivity,
                deactivate_all, multi_rox, auto_balance, getRoundsSet(), getRestTime(),
                group_setup, null);
    }

    public IndicatorParameters getIndicatorParameters() {
        if (this.gameId != 49) {
            return null;
        }
        return new IndicatorParameters(goal_type,
                CompetitionValidator.parseOrDefault(0, goal_value), getProximity(), start,
                getBrightness(), blinking, sound, timeout, delay,
                sensitivity, getRoundsSet(), getRestTime(), scan_to_start, colors, colors2);
    }

    public LedProgramParameters getLedProgramParameters() {
        if (this.gameId != 47) {
            return null;
        }
        // The list always holds exactly one element, the parsed group_setup object, which is added
        // even when it is null.
        List<LedProgramParametersGroup> group_setup = new ArrayList<>();
        group_setup.add(this.group_setup);
        // Like the competition getter, this passes brightness unconverted, but it uses the
        // top-level deactivate_all field.
        return new LedProgramParameters(goal_type,
                CompetitionValidator.parseOrDefault(0, goal_value),
                getProximity(),
                start,
                brightness,
                blinking,
                timeout,
                delay,
                sensitivity,
                distraction_sound,
                deactivate_all,
                getRoundsSet(),
                getRestTime(), scan_to_start,
                group_setup, null);
    }

    public LightsOutPlusParameters getLightsOutPlusParameters() {
        // The game check is delegated to GameRegistry rather than compared with a fixed id.
        if (!GameRegistry.isVariantB(gameId)) {
            return null;
        }
        // When rounds is missing, goal_value converted by CompetitionValidator.parseOrDefault
        // serves as the round count instead.
        Integer i = rounds;
        if (i == null) {
            i = CompetitionValidator.parseOrDefault(0, goal_value);
        }
        return new LightsOutPlusParameters(i, getRoundsSet(), getRestTime(),
                getProximity(), start, getBrightness(), sensitivity, scan_to_start);
    }

    public MemoryParameters getMemoryParameters() {
        if (this.gameId != 50) {
            return null;
        }

        // level_from and cycles are int fields, so they are 0 when the JSON omits them; trials
        // stays a string.
        return new MemoryParameters(start, sensitivity, getProximity(), timeout,
                getBrightness(), sound, level_from, cycles, trials, reverse_tap,
                getRoundsSet(), getRestTime(), colors);
    }

    public OpenReact3Parameters getOpenReact3Parameters() {
        if (!GameRegistry.isVariantA(gameId)) {
            return null;
        }
        // Unlike the other getters, this passes goal_value as raw text, and the 0 argument is a
        // fixed value that is not read from the JSON.
        return new OpenReact3Parameters(goal_type, goal_value, getProximity(), start, getBrightness(),
                blinking, sound, timeout, delay, sensitivity, 0,
                getRoundsSet(), getRestTime(), rox_random_enable, scan_to_start, colors);
    }

    public String getProximity() {
        return TextUtils.isEmpty(proximity) ? "Normal_15" : proximity;
    }

    public RemoteParameters getRemoteParameters() {
        if (this.gameId != 40) {
            return null;
        }
        return new RemoteParameters(CompetitionValidator.parseOrDefault(0, goal_value), getBrightness());
    }

    public SequencePlusParameters getSequencePlusParameters() {
        if (!GameRegistry.isVariantC(gameId)) {
            return null;
        }
        // An empty or null start becomes "From app" for this game only; the other getters pass
        // start unchanged.
        String start_value = TextUtils.isEmpty(start) ? "From app" : start;
        SequencePlusParameters par = new SequencePlusParameters(goal_type,
                CompetitionValidator.parseOrDefault(0, goal_value), start_value, getProximity(), getBrightness(), blinking, sound,
                timeout, delay, sensitivity, getRoundsSet(), getRestTime(), random_start,
                scan_to_start);

        // The returned value comes from setGroupSequence, which receives group_sequence and
        // group_step exactly as parsed, nulls included.
        return par.setGroupSequence(group_sequence, group_step);
    }

    public ShooterParameters getShooterParameters() {
        // rounds defaults to 1; the two durations are doubles and are 0.0 when absent.
        if (this.gameId != 39 && this.gameId != 37) {
            return null;
        }
        Integer i = rounds;
        if (i == null) {
            i = 1;
        }
        return new ShooterParameters(i, first_duration, second_duration, getBrightness(), colors);
    }

    public TargetPracticeParameters getTargetPracticeParameters() {
        if (this.gameId != 42) {
            return null;
        }
        // Uses rounds_set through getRoundsSet and ignores rounds.
        return new TargetPracticeParameters(CompetitionValidator.parseOrDefault(0, goal_value), getRoundsSet(), getRestTime(),
                start, getBrightness(), sensitivity, sound, blinking, getProximity());
    }

    /**
     * VideoItem calls this right after parsing; calling it again changes which getter returns a
     * result.
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
    }


    /**
     * Holds the competition block of the preset. Its static readers dereference the bean directly,
     * so each needs a non-null argument. getAthletesColors returns the raw list, which
     * getCompetitionParameters iterates as lists of strings.
     */
    public static class CompetitionBean implements Serializable {
        private static final long serialVersionUID = -2904033388451130052L;
        private boolean multi_rox;
        private boolean deactivate_all;
        private int total_roxs;
        private List<List<String>> athletes_colors;

        public static boolean isMultiRox(CompetitionBean bean) {
            return bean.multi_rox;
        }
        public static boolean isDeactivateAll(CompetitionBean bean) {
            return bean.deactivate_all;
        }
        public static List getAthletesColors(CompetitionBean bean) {
            return bean.athletes_colors;
        }
    }

}
