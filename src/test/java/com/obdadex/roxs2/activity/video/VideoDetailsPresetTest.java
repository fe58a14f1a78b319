/*
 * Opens a drill's details page from its Home tab link, against a backend started once for the
 * class with two catalogued programs. The first test saves the "Lights" drill as a preset and
 * reads the result back from the backend's store. The second plays "Steady", a Body Control drill
 * whose preset gives no colour. It places the pods, taps each lit target and checks that the round
 * counts both taps. Screens are closed after every test, and the backend stops after both.
 */
package com.obdadex.roxs2.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.bitmap.BitmapUtils;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.AppScreens;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlPlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlSettlementActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pods.ConnectedPods;
import pods.Hub;

/** A drill video's details page, opened from the Home tab's link, saves the drill's parameters as a preset of the user's, or plays the drill with them. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsPresetTest {
    /**
     * Static so the class-wide setup and teardown share it.
     */
    private static BackendServer backend;
    private final AppScreens app = new AppScreens();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SignedInApp.startBackend();
        // goal_value is the string "25" inside the nested preset; getAsInt on the saved value
        // parses either a string or a number.
        AppScreens.catalogue(backend, "programs", "{\"game_id\":49,\"video_uid\":\"v-49\",\"title\":\"Lights\",\"aim\":\"React\","
                + "\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":\\\"25\\\"}\"}");
        // 3 rocks with 1 balance rock match a hub and two pods; the goal of 2 taps sets how many
        // targets the second test must hit.
        AppScreens.catalogue(backend, "programs", "{\"game_id\":35,\"video_uid\":\"v-35\",\"title\":\"Steady\",\"rocks_num\":3,"
                + "\"balance_rocks_num\":1,\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":\\\"2\\\","
                + "\\\"start\\\":\\\"Countdown_3\\\",\\\"balance_level\\\":\\\"Mid\\\",\\\"sensitivity\\\":\\\"Mid\\\","
                + "\\\"timeout\\\":\\\"5\\\",\\\"delay\\\":\\\"0.5\\\"}\"}");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void close() {
        app.close();
    }

    /** The drill video's details page, opened from its link on the Home tab. */
    private VideoDetailsActivity openDrill(String title) throws Exception {
        // Each call opens the main screen on the Home tab, so both tests start from the same
        // place.
        MainActivity main = app.openMain(MainFragment.EXPLORE);
        AppScreens.follow(SignedInApp.find(main.getSupportFragmentManager(), ExploreFragment.class), title);
        // Waits up to 10 seconds for the details page.
        return app.until(VideoDetailsActivity.class, 10);
    }

    @Test
    public void theDetailsPageSavesTheDrillAsAPreset() throws Exception {
        AppScreens.signIn();
        ConnectedPods.connect(1, 3);
        VideoDetailsActivity details = openDrill("Lights");
        BitmapUtils.lastClickTime = 0L;
        details.findViewById(R.id.ll_save_preset).performClick();
        // Gives the title dialog time to appear before it is looked up.
        AppScreens.idle(200);
        // Takes the first DialogFragment found on the details page as the title dialog.
        DialogFragment dialog = SignedInApp.find(details.getSupportFragmentManager(), DialogFragment.class);
        ((EditText) dialog.requireView().findViewById(R.id.et_title)).setText("My lights");
        dialog.requireView().findViewById(R.id.btn_positive).performClick();
        // Leaves time for the save request to reach the backend.
        AppScreens.idle(1500);

        // Presets are read for the account that this login resolves to.
        List<JsonObject> presets = backend.store.presets(backend.store.login("demo@example.com", "secret1"));
        // Exactly one preset: the backend starts with none saved for this account.
        assertEquals(1, presets.size());
        JsonObject preset = presets.get(0);
        assertEquals("My lights", preset.get("preset_title").getAsString());
        assertEquals(49, preset.get("game_id").getAsInt());
        assertEquals("v-49", preset.get("video_uid").getAsString());
        // The drill's own goal value is carried into the preset's details.
        assertEquals(25, preset.getAsJsonObject("details").get("goal_value").getAsInt());
    }

    @Test
    public void aBodyControlDrillWhosePresetNamesNoColourPlaysInGreen() throws Exception {
        AppScreens.signIn();
        // a hub and two pods, connected: the hub's own pod is the balance board, the two others are tapped
        Hub hub = ConnectedPods.connect(1, 2)[0];
        VideoDetailsActivity details = openDrill("Steady");
        BitmapUtils.lastClickTime = 0L;
        // Plays the drill with all connected pods.
        details.findViewById(R.id.btn_use_all_rox).performClick();
        BodyControlPlaceRoxsActivity place = app.until(BodyControlPlaceRoxsActivity.class, 10);
        BitmapUtils.lastClickTime = 0L;
        place.findViewById(R.id.btn_start_round).performClick();
        app.until(GameBodyControlActivity.class, 10);
        BodyControlGameGroup group = (BodyControlGameGroup) App.instance.game.getGameGroups().get(0);
        // The preset's balance_rocks_num of 1 yields a single balance pod.
        assertEquals("the drill's balance and tap pods", 1, group.balanceRoxsList.size());

        // the round list counts 3 down, then lights a tap pod as a target (the idle and off lights are mode 00) in green
        AppScreens.idle(3500);
        int taps = 0;
        // At most 40 polls of about 200 ms each, plus 300 ms per tap, stopping once both targets
        // are hit.
        for (int i = 0; i < 40 && taps < 2; i++) {
            for (int pod = 1; pod <= 2; pod++) {
                // remove consumes the last message of this kind, so one light is never counted
                // twice.
                String lit = hub.sub(pod).lastByKind.remove("80");
                // Null means no new light since the last poll; lights whose first two characters
                // are "00" are idle or off.
                if (lit != null && !lit.startsWith("00")) {
                    // Checks the colour part, which starts after the two mode characters.
                    assertTrue(lit, lit.startsWith("00ff00", 2));
                    // Waits before the tap, so the tap comes after the light.
                    AppScreens.idle(300);
                    hub.sub(pod).tap();
                    taps++;
                }
            }
            AppScreens.idle(200);
        }
        // Two taps, the preset's goal of 2.
        assertEquals(2, taps);
        app.until(GameBodyControlSettlementActivity.class, 10);
        // The last round must have counted both taps.
        assertEquals(2, group.getLastRound().taps);
    }
}
