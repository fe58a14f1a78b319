/*
 * Builds SessionSubGame from drill-preset SessionInfo records. It checks how the drill splits into
 * sets, and how progress is computed from the first set's game groups against the preset's goal.
 * It also checks how a count goal or a time goal is read. Presets are JSON strings whose keys
 * depend on game_id: 35 uses goal_type and goal_value, 36 uses rounds, and 47 uses a rights or
 * duration goal.
 */
package com.obdadex.roxs2.model.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A session drill: its sets, its goal and the progress toward it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionSubGameTest {
    /**
     * The rest time is fixed at 20 so that the per-set rest can be checked against it.
     */
    private static SessionInfo drill(int gameId, int sets, String preset) {
        SessionInfo info = new SessionInfo();
        info.game_id = gameId;
        info.game_type = SessionInfo.DRILL_PRESET;
        info.sets = sets;
        info.rest_time = 20;
        info.preset = preset;
        return info;
    }

    /**
     * Builds with a null audio path and a null third argument, then puts the group in the first
     * set, where getGameProgress finds it in these tests.
     */
    private static SessionSubGame withGroup(SessionInfo info, com.obdadex.roxs2.model.game.GameGroup group) {
        SessionSubGame game = new SessionSubGame(info, null, null);
        game.subSets.get(0).gameGroups.add(group);
        return game;
    }

    @Test
    public void oneSetPerConfiguredSetAndNoRestAfterTheLast() {
        SessionInfo info = drill(36, 3, "{}");
        info.playing_audio = Arrays.asList("go.mp3", "");
        SessionSubGame game = new SessionSubGame(info, "/audio/", null);
        assertEquals(3, game.subSets.size());
        assertEquals(20, game.subSets.get(0).rest_time);
        // The last set has no rest after it, marked -1.
        assertEquals(-1, game.subSets.get(2).rest_time);
        assertEquals("/audio/go.mp3", game.subSets.get(0).playing_audio);
        // The empty second entry gives no audio instead of the bare directory.
        assertNull(game.subSets.get(1).playing_audio);
        // An empty audio path gives no audio even for a named file.
        assertNull(new SessionSubGame(info, "", null).subSets.get(0).playing_audio);
    }

    @Test
    public void progressIsCountOverGoalTruncatedAndUncapped() {
        BodyControlGameGroup body = new BodyControlGameGroup(new RoxsGroup(1, new ArrayList<>()));
        body.tapsCount = 3;
        body.dropCount = 30;
        // 3 taps against a goal of 8: 3 * 100 / 8 = 37.5, truncated to 37.
        assertEquals(37, withGroup(drill(35, 1, "{\"goal_type\":\"taps\",\"goal_value\":8}"), body).getGameProgress());
        // 30 drops against a goal of 20: 30 * 100 / 20 = 150, not capped at 100.
        assertEquals(150, withGroup(drill(35, 1, "{\"goal_type\":\"drops\",\"goal_value\":20}"), body).getGameProgress());
        BallPassingGameGroup ball = new BallPassingGameGroup(new RoxsGroup(1, new ArrayList<>()));
        ball.roundCount = 2;
        // Game 36 measures rounds: 2 of 4 gives 50.
        assertEquals(50, withGroup(drill(36, 1, "{\"rounds\":4}"), ball).getGameProgress());
    }

    @Test
    public void noProgressBeforeAnyGroup() {
        // With no group in the first set there is nothing to count, so progress is 0.
        assertEquals(0, new SessionSubGame(drill(35, 1, "{\"goal_type\":\"taps\",\"goal_value\":8}"), null, null).getGameProgress());
    }

    @Test
    public void goalIsACountOrATime() {
        // getGoalValue takes a Context, here the Robolectric application.
        Application context = RuntimeEnvironment.getApplication();
        SessionSubGame rights = new SessionSubGame(drill(47, 1, "{\"goal_type\":\"rights\",\"goal_value\":12}"), null, null);
        assertFalse(rights.getGoalValue(context).isEmpty());
        assertEquals(12, rights.goalNumber);
        assertFalse(rights.isGoalTypeMins);
        SessionSubGame duration = new SessionSubGame(drill(47, 1, "{\"goal_type\":\"duration\",\"goal_value\":90}"), null, null);
        // Both cases call getGoalValue before reading goalNumber and isGoalTypeMins.
        duration.getGoalValue(context);
        assertEquals(90, duration.goalNumber);
        // A "duration" goal counts as a time goal; the 90 is kept as given.
        assertTrue(duration.isGoalTypeMins);
    }
}
