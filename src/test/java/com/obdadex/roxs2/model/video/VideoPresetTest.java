/*
 * Parses a video's preset JSON with Gson into a VideoPreset and tags it with a game id. It then
 * checks that each typed getter returns parameters only for its own game ids. Per-game defaults
 * fill in whatever the JSON leaves out, and a goal_value given as a string ends up as a number.
 */
package com.obdadex.roxs2.model.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;

import java.util.Arrays;

import org.junit.Test;

/** A video's flat preset JSON turned into each game's typed parameters. */
public class VideoPresetTest {
    private static VideoPreset preset(int gameId, String json) {
        VideoPreset preset = new Gson().fromJson(json, VideoPreset.class);
        // The game id is not in the JSON, so it is set afterwards; the getters branch on it.
        preset.setGameId(gameId);
        return preset;
    }

    @Test
    public void onlyTheMatchingGameGetsParameters() {
        VideoPreset preset = preset(49, "{\"goal_type\":\"taps\",\"goal_value\":\"25\"}");
        // Game 49 yields indicator parameters, so the getters for other games return null.
        assertNull(preset.getBodyControlParameters());
        assertNull(preset.getLightsOutPlusParameters());
        IndicatorParameters params = preset.getIndicatorParameters();
        assertEquals(25, params.goal_value);
        assertEquals(1, params.getRoundsSet());
        assertEquals(30, params.getRestTime());
        // Keys missing from the JSON fall back to 1 round, rest time 30, "Mid" brightness and
        // "Normal_15" proximity.
        assertEquals("Mid", params.getBrightness());
        assertEquals("Normal_15", params.getProximity());
    }

    @Test
    public void roundsFallBackPerGame() {
        BodyControlParameters bodyControl = preset(35, "{\"rounds\":4,\"rest_time\":10}").getBodyControlParameters();
        assertEquals(4, bodyControl.getRoundsSet());
        assertEquals(10, bodyControl.getRestTime());
        // Without a rounds key, game 35 falls back to 1 round.
        assertEquals(1, preset(35, "{}").getBodyControlParameters().getRoundsSet());
        LightsOutPlusParameters lightsOut = preset(38, "{\"goal_value\":\"7\"}").getLightsOutPlusParameters();
        assertNotNull(lightsOut);
        // Game 38 has no rounds key, so its rounds come from goal_value, 7.
        assertEquals(7, lightsOut.rounds);
        // Game 46 also yields LightsOutPlusParameters, and an explicit rounds of 3 wins over
        // goal_value 7.
        assertEquals(3, preset(46, "{\"rounds\":3,\"goal_value\":\"7\"}").getLightsOutPlusParameters().rounds);
    }

    @Test
    public void competitionBeanBecomesOneGroupOfPlayers() {
        String json = "{\"competition\":{\"multi_rox\":true,\"deactivate_all\":true,"
                + "\"athletes_colors\":[[\"FF0000\"],[\"00FF00\",\"0000FF\"]]}}";
        // The argument 6 becomes the group's rox_num, since the JSON holds no pod count.
        CompetitionParameters params = preset(45, json).getCompetitionParameters(6);
        assertEquals(1, params.group_player.size());
        assertEquals(6, params.group_player.get(0).rox_num);
        assertEquals(2, params.group_player.get(0).players.size());
        // Each inner array of athletes_colors becomes one player, and the colors are lowercased.
        assertEquals(Arrays.asList("00ff00", "0000ff"), params.group_player.get(0).players.get(1).getColors());
        assertEquals(true, params.multi_rox);
        assertEquals(true, params.deactivate_all);
    }

    @Test
    public void ledProgramGroupSetupIsWrappedInAList() {
        String json = "{\"group_setup\":{\"active_rox\":3,\"wrong_rox\":1}}";
        LedProgramParameters params = preset(47, json).getLedProgramParameters();
        // A single group_setup object is wrapped into a one-element list.
        assertEquals(1, params.group_setup.size());
        assertEquals(3, params.group_setup.get(0).active_rox);
    }
}
