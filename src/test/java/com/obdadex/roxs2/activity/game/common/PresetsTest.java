/*
 * Drives the preset flow of a game's setup screen through GameRun, for game 44 (whose setup screen
 * is OpenReact3CustomSetupActivity) and game 48. A preset is saved from the setup, the presets
 * list is opened, and a preset is then edited, deleted, played or dropped. Each test reaches the
 * setup through ChooseGroupNewActivity and the "rlAllRox" click, and ends with run.stop. Most
 * steps that wait on the network poll with run.until before asserting. The helpers find the shown
 * dialog or presets fragment, read game 44's presets through the app's own OkHttp client, write a
 * test photo and answer a started-for-result request.
 */
package com.obdadex.roxs2.activity.game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;

import app.api.ApiUrls;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.model.preset.Preset;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A setup saved as a preset is listed on the presets screen, and deleting it there removes it from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * Returns the first DialogFragment that already has a view; fragments whose view is null are
     * skipped. The AssertionError names the screen, so the test fails here and not with a
     * NullPointerException later.
     */
    private static View shownDialogView(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no dialog shown on " + screen);
    }

    /**
     * Returns the first BasePresetOwnFragment the screen's fragment manager holds, or fails naming
     * the screen.
     */
    private static BasePresetOwnFragment presetsList(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BasePresetOwnFragment) {
                return (BasePresetOwnFragment) fragment;
            }
        }
        throw new AssertionError("no presets list on " + screen);
    }

    /** What the backend stand-in holds for this program, read as the app's own client reads it. */
    private static String storedPresets() {
        // A blocking GET for game_id=44 only; the game 48 tests query backend.store.presetsOfGame
        // instead. The try-with-resources closes the response.
        try (okhttp3.Response answer = OkGo.getInstance().okHttpClient.newCall(new okhttp3.Request.Builder()
                .url(ApiUrls.PRESET_URL + "?game_id=44").build()).execute()) {
            return answer.body().string();
        } catch (java.io.IOException e) {
            // The IOException is wrapped because callers run this inside run.until lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The image the user picks: a square 600x600 photo in the app's files. */
    private static android.net.Uri photo() throws Exception {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "court.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888);
        // A single-colour 600x600 square, so the later 3:2 crop keeps the full width and must come
        // back as 600x400.
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    /** Hands the screen's last started-for-result request the given answer, as the system does when that screen returns. */
    private static ShadowActivity.IntentForResult answer(Activity screen, int code, Intent data) {
        // Robolectric removes the request from its queue here, so the next call sees the request
        // started after it.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        Shadows.shadowOf(screen).receiveResult(request.intent, code, data);
        return request;
    }

    @Test
    public void presetEditedFromTheListKeepsItsIdAndTakesTheNewCover() throws Exception {
        GameRun run = new GameRun(44);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        Activity setup = run.follow();
        run.click("imgb_save_presets");
        run.idle(100);
        View dialog = shownDialogView((FragmentActivity) setup);
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Quick hands");
        dialog.findViewById(R.id.btn_positive).performClick();
        // Polls the raw JSON text until the backend answers the save with the new title in it.
        assertTrue(run.until(() -> storedPresets().contains("Quick hands")));
        long id = JsonParser.parseString(storedPresets()).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();

        // the list opened for a result; the row's edit icon hands the preset back
        run.click("imgb_open_presets");
        // The list is started for a result, so it is opened by hand from the request's intent; its
        // result can then be routed back to setup.
        ShadowActivity.IntentForResult listRequest = Shadows.shadowOf(setup).getNextStartedActivityForResult();
        Activity list = run.open(listRequest.intent);
        RecyclerView rows = presetsList((FragmentActivity) list).getView().findViewById(R.id.rv_presets);
        // the list shows its cached page first (an earlier test's, maybe empty), then the backend's
        assertTrue(run.until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.iv_exploit) != null));
        // The edit control hands the preset back, which finishes the list with a result.
        rows.getChildAt(0).findViewById(R.id.iv_exploit).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between activities itself, so the list's result code
        // and intent are delivered to setup by hand. run.screen is then pointed back at setup so
        // that run.click targets it again.
        Shadows.shadowOf(setup).receiveResult(listRequest.intent, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        run.screen = setup;

        // save again: the dialog holds the preset; a cover is picked, cropped and uploaded, the description changed
        run.click("imgb_save_presets");
        run.idle(100);
        // Searches for the added SavePresetsDialog, keeping the last match, rather than any dialog
        // shownDialogView would return first.
        dialog = null;
        for (Fragment fragment : ((FragmentActivity) setup).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.obdadex.roxs2.view.dialog.SavePresetsDialog && fragment.isAdded()) {
                dialog = fragment.getView();
            }
        }
        // The title came from the preset handed back, which shows the dialog now edits that
        // preset.
        assertEquals("Quick hands", ((EditText) dialog.findViewById(R.id.et_title)).getText().toString());
        dialog.findViewById(R.id.img_thumb).performClick();
        // The thumbnail starts an image pick for a result; it is answered with the photo's file
        // Uri as RESULT_OK.
        answer(setup, Activity.RESULT_OK, new Intent().setData(photo()));
        ShadowActivity.IntentForResult cropRequest = Shadows.shadowOf(setup).getNextStartedActivityForResult();
        // Picking the image makes setup start UCrop, identified by its request code.
        assertEquals(UCrop.REQUEST_CROP, cropRequest.requestCode);
        Activity crop = run.open(cropRequest.intent);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick(); // done
        // The crop's result goes to setup, which uploads the cover; the next line polls until the
        // private key of that upload is set.
        Shadows.shadowOf(setup).receiveResult(cropRequest.intent, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
        run.screen = setup;
        assertTrue(run.until(() -> coverKey(setup) != null));
        ((EditText) dialog.findViewById(R.id.et_desc)).setText("Reaction, 30 s");
        dialog.findViewById(R.id.btn_positive).performClick();

        assertTrue(run.until(() -> storedPresets().contains("Reaction, 30 s")));
        JsonArray held = JsonParser.parseString(storedPresets()).getAsJsonObject().getAsJsonArray("data");
        // One preset with the original id means the edit updated the preset rather than adding a
        // second one.
        assertEquals(1, held.size());
        JsonObject edited = held.get(0).getAsJsonObject();
        assertEquals(id, edited.get("id").getAsLong());
        String cover = edited.get("img_url").getAsString();
        // The cover URL is served from the backend's files/preset/ path.
        assertTrue(cover, cover.startsWith(run.backend.baseUrl() + "files/preset/"));
        // the cover the backend holds is the 3:2 crop of the square photo
        byte[] file = run.backend.store.file(edited.get("img").getAsString());
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(600, image.getWidth());
        // A 3:2 crop of the 600x600 square keeps the width 600 and cuts the height to 600 * 2 / 3
        // = 400.
        assertEquals(400, image.getHeight());
        run.stop();
    }

    /** The uploaded cover's key the setup screen keeps for its next save (null until the upload answers). */
    private static Object coverKey(Activity setup) {
        try {
            // The field is declared on BaseCustomSetupActivity, not on the concrete setup class,
            // so the lookup uses the base class. setAccessible makes the private field readable.
            java.lang.reflect.Field key = com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity.class.getDeclaredField("mPresetKey");
            key.setAccessible(true);
            return key.get(setup);
        } catch (ReflectiveOperationException e) {
            // Wrapped so that the run.until lambda can call this without a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void savedPresetIsListedAndDeleted() throws Exception {
        GameRun run = new GameRun(44);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        assertTrue(run.follow() instanceof OpenReact3CustomSetupActivity);
        run.click("imgb_save_presets");
        run.idle(100);
        View dialog = shownDialogView((FragmentActivity) run.screen);
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Quick hands");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(run.until(() -> storedPresets().contains("Quick hands")));

        run.click("imgb_open_presets");
        assertTrue(run.follow() instanceof PresetsActivity);
        BasePresetOwnFragment list = presetsList((FragmentActivity) run.screen);
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.getView().findViewById(R.id.rv_presets)).getAdapter();
        // The wait's result is not asserted; if it times out, the size check on the next line
        // fails instead.
        run.until(() -> !shown.getData().isEmpty());
        assertEquals(1, shown.getData().size());
        assertEquals("Quick hands", ((Preset) shown.getData().get(0)).preset_title);

        // the card's summary names each value it shows, in the order the setup asks for them
        View row = ((RecyclerView) list.getView().findViewById(R.id.rv_presets)).getChildAt(0);
        // Each summary line's label is the text before its first double space. A line without one
        // makes indexOf return -1 and substring throw, failing the test.
        String[] lines = ((TextView) row.findViewById(R.id.tv_goal)).getText().toString().split("\n");
        String[] named = {"round", "random", "start", "bright", "blink", "sound", "sensitiv", "proximity", "delay", "timeout"};
        // An equal count means no value is missing from or added to the summary; the loop then
        // checks their order.
        assertEquals(named.length, lines.length);
        for (int i = 0; i < named.length; i++) {
            // Short lower-case stems such as "sensitiv" only have to appear somewhere in the
            // label.
            assertTrue(lines[i], lines[i].substring(0, lines[i].indexOf("  ")).toLowerCase().contains(named[i]));
        }
        // The summary text is already filled while the card is folded and hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_goal).getVisibility()); // shown once the card is unfolded

        row.findViewById(R.id.tv_author).performClick(); // the row's delete control (its icons edit and start)
        run.idle(100);
        // The positive button of the confirmation dialog carries out the delete.
        shownDialogView((FragmentActivity) run.screen).findViewById(R.id.btn_positive).performClick();
        run.until(() -> shown.getData().isEmpty());
        assertEquals(0, shown.getData().size());
        // The backend no longer holds the title, not only the adapter.
        assertTrue(!storedPresets().contains("Quick hands"));
        run.stop();
    }

    /** Sequence+'s row: the play icon starts the preset (its pods are placed next), the edit icon hands it back. */
    @Test
    public void sequencePlusRowIconsPlayAndEdit() throws Exception {
        GameRun run = new GameRun(48);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        FragmentActivity setup = (FragmentActivity) run.follow();
        run.click("imgb_save_presets");
        run.idle(100);
        View dialog = shownDialogView(setup);
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Sides");
        dialog.findViewById(R.id.btn_positive).performClick();
        // the saved prompt's button opens the presets
        assertTrue(run.until(() -> setup.getSupportFragmentManager().getFragments().stream().anyMatch(shown ->
                shown instanceof DialogFragment && shown.getView() != null && shown.getView().findViewById(R.id.et_title) == null)));
        shownDialogView(setup).findViewById(R.id.btn_positive).performClick();
        FragmentActivity list = (FragmentActivity) run.follow();
        RecyclerView rows = presetsList(list).getView().findViewById(R.id.rv_presets);
        // Waits until the first row is laid out with its play icon.
        assertTrue(run.until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.iv_play) != null));

        rows.getChildAt(0).findViewById(R.id.iv_play).performClick();
        run.idle(100);
        // Play makes the preset the game's preset before PlaceRoxsActivity is started.
        assertEquals("Sides", App.instance.game.getParamPresetInfo().preset_title);
        assertEquals(PlaceRoxsActivity.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        rows.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        assertTrue(list.isFinishing());
        // Edit finishes the list with the preset as the serializable "preset" extra.
        assertEquals("Sides", ((Preset) Shadows.shadowOf(list).getResultIntent().getSerializableExtra("preset")).preset_title);
        run.stop();
    }

    /** A Sequence+ preset the account no longer holds (deleted on another device) leaves the list when it opens again. */
    @Test
    public void sequencePlusListDropsAPresetTheBackendNoLongerHolds() throws Exception {
        // This store user's presets are checked and deleted directly in the backend store.
        GameRun run = new GameRun(48);
        backend.Store.User coach = run.backend.store.login("coach@example.com", "secret1");
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        FragmentActivity setup = (FragmentActivity) run.follow();
        run.click("imgb_save_presets");
        run.idle(100);
        View dialog = shownDialogView(setup);
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Sides");
        dialog.findViewById(R.id.btn_positive).performClick();
        // Polls the store directly, because storedPresets reads only game 44.
        assertTrue(run.until(() -> !run.backend.store.presetsOfGame(coach, 48).isEmpty()));
        run.click("imgb_open_presets");
        FragmentActivity list = (FragmentActivity) run.follow();
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) ((RecyclerView) presetsList(list).getView().findViewById(R.id.rv_presets)).getAdapter();
        assertTrue(run.until(() -> shown.getData().size() == 1));
        // The first list is closed and run is pointed back at setup, so the next open starts a
        // fresh list.
        list.finish();
        run.screen = setup;

        // Deletes the preset in the backend store, outside the app, so the app's cached page still
        // holds it.
        run.backend.store.deletePreset(coach, run.backend.store.presetsOfGame(coach, 48).get(0).getAsJsonObject().get("id").getAsLong());
        run.click("imgb_open_presets");
        BaseQuickAdapter<?, ?> reopened = (BaseQuickAdapter<?, ?>) ((RecyclerView) presetsList((FragmentActivity) run.follow()).getView().findViewById(R.id.rv_presets)).getAdapter();
        // the list shows its cached page (the preset) first, then the backend's answer
        okhttp3.Dispatcher calls = OkGo.getInstance().okHttpClient.dispatcher();
        // No running or queued OkHttp calls means the backend's answer has arrived. The idle that
        // follows lets its main-thread callback replace the cached page in the adapter.
        assertTrue(run.until(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0));
        run.idle(100);
        assertEquals(0, reopened.getData().size());
        run.stop();
    }
}
