/*
 * Turns a stored preset string into the parameter object of one game. Subclasses supply the game
 * id and the JSON string; each public getter checks that the id belongs to its game and, if so,
 * parses the string with JsonParser.instance into that type, otherwise returns null. Most getters
 * compare against one fixed id through the two-argument getParam; three ask GameRegistry instead
 * and then use the one-argument form, which skips the id check.
 */
package com.obdadex.roxs2.model.session;

import app.brightness.GameRegistry;

import app.json.JsonParser;

import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;

import java.io.Serializable;

public abstract class AbstractPreset implements Serializable {

    private static final long serialVersionUID = 7945159104765816203L;

    public abstract int getGameId();

    public abstract String getPreset();

    /**
     * Parses only when the id matches; otherwise returns null without calling getPreset.
     */
    private <T> T getParam(Class<T> cls, int gameId) {
        if (getGameId() == gameId) {
            String val = getPreset();
            return JsonParser.instance.parse(cls, val);
        }
        return null;
    }

    public BallPassingParameters getBallPassingParameters() {
        return getParam(BallPassingParameters.class, 36);
    }

    public BodyControlParameters getBodyControlParameters() {
        return getParam(BodyControlParameters.class, 35);
    }

    public CompetitionParameters getCompetitionParameters() {
        return getParam(CompetitionParameters.class, 45);
    }

    public IndicatorParameters getIndicatorParameters() {
        return getParam(IndicatorParameters.class, 49);
    }

    public LedProgramParameters getLedProgramParameters() {
        return getParam(LedProgramParameters.class, 47);
    }

    public LightsOutPlusParameters getLightsOutPlusParameters() {
        if (GameRegistry.isVariantB(getGameId())) {
            return getParam(LightsOutPlusParameters.class);
        }
        return null;
    }

    public MemoryParameters getMemoryParameters() {
        return getParam(MemoryParameters.class, 50);
    }

    public OpenReact3Parameters getOpenReact3Parameters() {
        if (GameRegistry.isVariantA(getGameId())) {
            return getParam(OpenReact3Parameters.class);
        }
        return null;
    }

    public RemoteParameters getRemoteParameters() {
        return getParam(RemoteParameters.class, 40);
    }

    public SequencePlusParameters getSequencePlusParameters() {
        if (GameRegistry.isVariantC(getGameId())) {
            return getParam(SequencePlusParameters.class);
        }
        return null;
    }

    /**
     * Handles two ids: 39 parses through the check for 39, anything else goes through the check
     * for 37, so id 37 parses and every other id yields null.
     */
    public ShooterParameters getShooterParameters() {
        if (getGameId() == 39) {
            return getParam(ShooterParameters.class, 39);
        }
        return getParam(ShooterParameters.class, 37);
    }

    /**
     * Parses unconditionally; callers must do their own game check first, as the three
     * GameRegistry getters do.
     */
    private <T> T getParam(Class<T> cls) {
        String val = getPreset();
        return JsonParser.instance.parse(cls, val);
    }

    public TargetPracticeParameters getTargetPracticeParameters() {
        return getParam(TargetPracticeParameters.class, 42);
    }

}
