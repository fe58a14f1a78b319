/*
 * Drives the disconnection feedback form as a user would. It starts the form through
 * DisconnectionFeedbackActivity.start from a bare host activity, then answers the radio questions
 * one at a time, checking that Send enables only once every required answer, including the barrier
 * text, is given. It then clicks Send and polls the backend's "disconnection-feedback" records.
 * One BackendServer serves the whole class, and the test signs in through SignedInApp first.
 */
package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The disconnection feedback form, opened by its own start(): Send waits for the required answers, then posts. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectionFeedbackActivityTest {
    /**
     * Shared by every test in the class: started once in startBackend and stopped once in
     * stopBackend.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // ApiUrls reads the setting once per run: a later class reuses the port an earlier one set.
        backend = SignedInApp.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void sendStaysDisabledUntilTheRequiredAnswersAreGivenThenPosts() throws Exception {
        // Signing in first leaves the app with a stored login, as it would have when the form
        // opens on a device.
        SignedInApp.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DisconnectionFeedbackActivity.start(host, DisconnectionFeedbackActivity.TYPE_DIAGNOSIS);
        // start() only fires an intent; it is read back and used to build the form, so the form
        // receives whatever start() put on it, such as the diagnosis type.
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(DisconnectionFeedbackActivity.class, started).setup().get();
        View send = form.findViewById(R.id.btn_send);

        // With nothing answered the button starts disabled.
        assertFalse(send.isEnabled());
        ((RadioButton) form.findViewById(R.id.rb_frequency_02)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_unit_02)).setChecked(true);
        // Frequency and unit alone are not enough.
        assertFalse("barrier not answered", send.isEnabled());
        ((RadioButton) form.findViewById(R.id.rb_barrier_02)).setChecked(true);
        // Choosing the second barrier answer also requires its text field.
        assertFalse("barrier text missing", send.isEnabled());
        ((EditText) form.findViewById(R.id.et_barrier)).setText("a wall");
        assertTrue(send.isEnabled());

        send.performClick();
        List<JsonObject> stored = backend.store.records("disconnection-feedback");
        // The post finishes asynchronously, so the loop idles the main looper and sleeps 10 ms
        // between checks until a record appears or PATIENCE_MS runs out.
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; stored.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            stored = backend.store.records("disconnection-feedback");
        }
        // Exactly one record, so a double send would fail here.
        assertEquals(1, stored.size());
        String record = stored.get(0).toString();
        assertTrue(record, record.contains("a wall") && record.contains("frequency"));
    }
}
