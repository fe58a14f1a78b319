package com.obdadex.roxs2.activity.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.TestAccount;
import com.obdadex.roxs2.model.video.VideoItem;
import com.obdadex.roxs2.utils.cache.ACache;

import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A drill video's details page saves the drill's parameters as a preset of the user's. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsPresetTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestAccount.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void theDetailsPageSavesTheDrillAsAPreset() throws Exception {
        TestAccount.signIn(backend);
        VideoItem video = new Gson().fromJson("{\"game_id\":49,\"video_uid\":\"v-49\",\"title\":\"Lights\",\"aim\":\"React\","
                + "\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":\\\"25\\\"}\"}", VideoItem.class);
        Activity launcher = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoDetailsActivity.start(launcher, video);
        FragmentActivity details = (FragmentActivity) Robolectric.buildActivity(VideoDetailsActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.ll_save_preset).performClick();
        idle(200);
        DialogFragment dialog = null;
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        ((EditText) dialog.requireView().findViewById(R.id.et_title)).setText("My lights");
        dialog.requireView().findViewById(R.id.btn_positive).performClick();
        idle(1500);

        List<JsonObject> presets = backend.store.presets(backend.store.userByToken(ACache.get().getString("token")));
        assertEquals(1, presets.size());
        JsonObject preset = presets.get(0);
        assertEquals("My lights", preset.get("preset_title").getAsString());
        assertEquals(49, preset.get("game_id").getAsInt());
        assertEquals("v-49", preset.get("video_uid").getAsString());
        assertEquals(25, preset.getAsJsonObject("details").get("goal_value").getAsInt());
    }
}
