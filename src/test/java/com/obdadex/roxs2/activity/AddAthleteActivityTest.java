/*
 * Drives a whole screen flow through a GameRun and its BackendServer store. From
 * ChooseGroupNewActivity the test reaches CompetitionCustomSetupActivity, where a player row opens
 * AthletePickerDialog2 and its add link starts AddAthleteActivity for a result. That screen is
 * built directly from the captured intent. It is checked empty, filled in, given a PNG photo
 * through a faked picker result, and saved. The store must then hold the new athlete with the
 * photo's exact bytes, and the setup, handed the result, must show a fresh picker.
 */
package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.athletes.AthletePickerDialog2;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** A player's row in a program's setup opens the athlete picker; its "add" screen saves a new athlete with a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen shows the picked photo (ImageView.setImageURI decodes it)
public class AddAthleteActivityTest {
    @Test
    public void athleteAddedFromThePlayerPickerIsHeldByTheBackend() throws Exception {
        // One athlete is stored first, so the count before saving is 1 and the new athlete lands
        // at index 1.
        GameRun run = new GameRun(45);
        run.backend.store.addAthlete(run.backend.store.login("coach@example.com", "secret1"), "Ann", "", "", "");
        run.open(ChooseGroupNewActivity.class);
        // follow() moves the run to the screen this click started.
        run.click("rlAllRox");
        Activity setup = run.follow();
        assertTrue(setup instanceof CompetitionCustomSetupActivity);
        RecyclerView players = setup.findViewById(R.id.rv_players);
        // run.until polls because the dialog opens only after the app's own work has run on the
        // looper.
        players.getChildAt(0).findViewById(R.id.tv).performClick();
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() instanceof AthletePickerDialog2));
        AthletePickerDialog2 picker = (AthletePickerDialog2) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.add_athlete_text).performClick();

        // The start-for-result is captured, not launched. The test builds the add screen itself
        // from that intent and later feeds the result back under the same request code.
        ShadowActivity.IntentForResult add = Shadows.shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(104, add.requestCode); // a personal athlete
        AddAthleteActivity screen = Robolectric.buildActivity(AddAthleteActivity.class, add.intent).setup().get();
        // With no name, save shows the enter-name text in the decor's text_view, and the store
        // still holds only the one athlete.
        screen.findViewById(R.id.btn_save).performClick(); // no name yet: the code's message, nothing sent
        run.idle(100);
        assertEquals(screen.getString(R.string.enter_athlete_name),
                ((TextView) screen.getWindow().getDecorView().findViewById(R.id.text_view)).getText().toString());
        assertEquals(1, run.backend.store.athletes(run.backend.store.login("coach@example.com", "secret1")).size());
        ((TextView) screen.findViewById(R.id.et_name)).setText("Ben");
        ((TextView) screen.findViewById(R.id.et_email)).setText("ben@example.com");
        // The year picker fragment is found by its tag "year". The view indices follow the picker
        // library's layout: the wheel is child 1, and the confirm button is the third child of
        // child 0.
        screen.findViewById(R.id.tv_birthday).performClick(); // the year picker opens on 1990; one year up
        run.idle(100);
        TimePickerDialog year = (TimePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("year");
        WheelView wheel = (WheelView) ((ViewGroup) year.getView()).getChildAt(1);
        wheel.setCurrentItem(wheel.getCurrentItem() + 1);
        ((ViewGroup) ((ViewGroup) year.getView()).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("1991", ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString());
        // The PNG goes into the cache dir, so the bytes compared at the end are exactly those the
        // app read.
        File photo = new File(screen.getCacheDir(), "ben.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.img_avatar).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // The image-pick request is answered with RESULT_OK and the file's URI, as a gallery app
        // would answer it.
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Each pass waits until OkHttp's dispatcher has no running call, then idles so the reply's
        // callback can start the next request.
        for (int call = 0; call < 2; call++) { // the upload form, then the upload its answer starts
            run.until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            run.idle(100);
        }
        screen.findViewById(R.id.btn_save).performClick();

        // Save finishes the screen only after the backend answers, hence the polling before the
        // result code is read.
        assertTrue(run.until(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // Index 1, because the athlete stored before the flow is at index 0.
        JsonObject ben = run.backend.store.athletes(run.backend.store.login("coach@example.com", "secret1")).get(1);
        assertEquals("Ben", ben.get("athlete").getAsString());
        assertEquals("ben@example.com", ben.get("email").getAsString());
        assertEquals("1991", ben.get("birth_year").getAsString());
        String avatar = ben.get("avatar").getAsString();
        // The text after "/files/" (7 characters) is the key under which the store holds the
        // uploaded file.
        assertTrue(avatar, avatar.contains("/files/athlete_avatar/"));
        byte[] held = run.backend.store.file(avatar.substring(avatar.indexOf("/files/") + 7));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), held));

        // back on the setup, the list is fetched again and the picker reopens
        Shadows.shadowOf(setup).receiveResult(add.intent, Activity.RESULT_OK, null);
        // A different, showing dialog is required, so reusing the old picker would fail the check.
        assertTrue(run.until(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing()));
        assertNotSame(picker, ShadowDialog.getLatestDialog());
        run.stop();
    }
}
