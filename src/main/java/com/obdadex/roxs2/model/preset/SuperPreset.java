/*
 * Extends a preset with a game id and raw JSON details, and turns those details into the typed
 * parameter object for that game. getBaseParameters switches on game_id to pick a typed getter.
 * Each getter checks the id, directly or through GameRegistry, and then has getParam turn the
 * JsonObject back into text and parse it with JsonConverter. filterInvalidPreset keeps only ids
 * that have a case in that switch. The Context-taking methods return getSpan of the parsed object.
 */
package com.obdadex.roxs2.model.preset;

import app.brightness.GameRegistry;

import app.json.JsonConverter;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SuperPreset extends Preset {

    private static final long serialVersionUID = 4160297381856619311L;

    public int game_id;
    public int currentPos;
    /**
     * Read only by getParam, which turns it into text again on every call.
     */
    private JsonObject details;
    public SuperPreset() {
    }

    // Removes presets whose game id is not one of the supported games
    public static void filterInvalidPreset(List<SuperPreset> items) {
        // A null list is left alone.
        if (items != null) {
            // These sixteen ids are the same set the getBaseParameters switch handles.
            List<Integer> filtered = new ArrayList<>();
            filtered.add(34);
            filtered.add(44);
            filtered.add(38);
            filtered.add(39);
            filtered.add(37);
            filtered.add(36);
            filtered.add(42);
            filtered.add(35);
            filtered.add(43);
            filtered.add(45);
            filtered.add(46);
            filtered.add(48);
            filtered.add(52);
            filtered.add(47);
            filtered.add(49);
            filtered.add(50);

            // Removing through the iterator avoids the ConcurrentModificationException that
            // items.remove would throw inside the loop. The list must support remove. For example,
            // a preset with game_id 40 is dropped and one with 44 stays.
            for (Iterator<SuperPreset> iter = items.listIterator(); iter.hasNext();) {
                SuperPreset element = iter.next();
                if (!filtered.contains(element.game_id)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Parses only when game_id equals id and otherwise returns null. For game_id 36, a call with
     * id 35 yields null without touching details.
     */
    private <T> T getParam(Class<T> T, int id) {
        if (game_id == id) {
            String ss = details.toString();
            return (T) JsonConverter.INSTANCE.fromJson(T, ss);
        }
        return null;
    }

    /**
     * Has no id check, so callers guard it, here with GameRegistry variant tests. Parsing works on
     * a string copy of details, so changing a returned object does not change details.
     */
    private <T> T getParam(Class<T> T) {
        String ss = details.toString();
        return (T) JsonConverter.INSTANCE.fromJson(T, ss);
    }

    /**
     * Several ids share a getter: 34 and 44 go to OpenReact3, 38 and 46 to LightsOutPlus, 37 and
     * 39 to Shooter, and 43, 48 and 52 to SequencePlus. Ids without a case return null, and so can
     * a getter whose own check fails.
     */
    public Object getBaseParameters() {
        switch (game_id) {
            case 34:
            case 44:
                return getOpenReact3Parameters();
            case 38:
            case 46:
                return getLightsOutPlusParameters();
            case 37:
            case 39:
                return getShooterParameters();
            case 43:
            case 48:
            case 52:
                return getSequencePlusParameters();
            case 42:
                return getTargetPracticeParameters();
            case 35:
                return getBodyControlParameters();
            case 36:
                return getBallPassingParameters();
            case 45:
                return getCompetitionParameters();
            case 47:
                return getLedProgramParameters();
            case 49:
                return getIndicatorParameters();
            case 50:
                return getMemoryParameters();
        }
        return null;
    }

    /**
     * GameRegistry.isVariantA decides whether game_id qualifies; otherwise the result is null.
     */
    public OpenReact3Parameters getOpenReact3Parameters() {
        if (GameRegistry.isVariantA(game_id)) {
            return getParam(OpenReact3Parameters.class);
        }
        return null;
    }

    public SpannableStringBuilder getOpenReact3(Context context) {
        OpenReact3Parameters e = getOpenReact3Parameters();
        return e.getSpan(context);
    }

    /**
     * Two ids resolve here. 39 takes the first branch and parses. Any other id falls to the check
     * against 37, so 37 parses and 40 returns null.
     */
    public ShooterParameters getShooterParameters() {
        if (game_id == 39) {
            return getParam(ShooterParameters.class, 39);
        }
        return getParam(ShooterParameters.class, 37);
    }

    public SpannableStringBuilder getShooter(Context context) {
        ShooterParameters e = getShooterParameters();
        return e.getSpan(context);
    }

    public LightsOutPlusParameters getLightsOutPlusParameters() {
        if (GameRegistry.isVariantB(game_id)) {
            return getParam(LightsOutPlusParameters.class);
        }
        return null;
    }

    public SequencePlusParameters getSequencePlusParameters() {
        if (GameRegistry.isVariantC(game_id)) {
            return getParam(SequencePlusParameters.class);
        }
        return null;
    }

    public SpannableStringBuilder getSequencePlus(Context context) {
        SequencePlusParameters e = getSequencePlusParameters();
        return e.getSpan(context);
    }

    /**
     * Like the getters below, relies only on getParam's id check, so only game_id 50 yields a
     * result.
     */
    public MemoryParameters getMemoryParameters() {
        return getParam(MemoryParameters.class, 50);
    }

    public IndicatorParameters getIndicatorParameters() {
        return getParam(IndicatorParameters.class, 49);
    }

    public LedProgramParameters getLedProgramParameters() {
        return getParam(LedProgramParameters.class, 47);
    }

    public TargetPracticeParameters getTargetPracticeParameters() {
        return getParam(TargetPracticeParameters.class, 42);
    }

    public CompetitionParameters getCompetitionParameters() {
        return getParam(CompetitionParameters.class, 45);
    }

    public SpannableStringBuilder getTargetPractice(Context context) {
        TargetPracticeParameters e = getTargetPracticeParameters();
        return e.getSpan(context);
    }

    public BodyControlParameters getBodyControlParameters() {
        return getParam(BodyControlParameters.class, 35);
    }

    public BallPassingParameters getBallPassingParameters() {
        return getParam(BallPassingParameters.class, 36);
    }

    public SpannableStringBuilder getBodyControl(Context context) {
        BodyControlParameters e = getBodyControlParameters();
        return e.getSpan(context);
    }



    public SpannableStringBuilder getBallPassing(Context context) {
        BallPassingParameters e = getBallPassingParameters();
        return e.getSpan(context);
    }
}
