package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The diagnosis page, opened from the main screen as the diagnostics list does: Send, confirmed, posts the diagnosis JSON. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SignedInApp.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void confirmedSendPostsTheDiagnosisJson() throws Exception {
        SignedInApp.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findFragment(MainFragment.class).start(DiagnosisFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        DiagnosisFragment diagnosis = main.findFragment(DiagnosisFragment.class);

        diagnosis.getView().findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PromptDialog confirm = (PromptDialog) diagnosis.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PromptDialog && main.getString(R.string.send_confirm_dialog_title)
                        .contentEquals(((TextView) f.getView().findViewById(R.id.tv_title)).getText()))
                .findFirst().get();
        confirm.getView().findViewById(R.id.btn_positive).performClick();
        SignedInApp.await(() -> !backend.store.records("diagnosis").isEmpty());

        List<JsonObject> sent = backend.store.records("diagnosis");
        assertEquals(1, sent.size());
        String record = sent.get(0).toString();
        assertTrue(record, record.contains("\"type\":\"2\"") && record.contains("\"ts\"") && record.contains("data"));
    }
}
