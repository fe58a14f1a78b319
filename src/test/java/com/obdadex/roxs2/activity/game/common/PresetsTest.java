package com.obdadex.roxs2.activity.game.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;

import app.api.ApiUrls;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.model.preset.Preset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A setup saved as a preset is listed on the presets screen, and deleting it there removes it from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    private static View shownDialogView(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no dialog shown on " + screen);
    }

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
        try (okhttp3.Response answer = OkGo.getInstance().okHttpClient.newCall(new okhttp3.Request.Builder()
                .url(ApiUrls.PRESET_URL + "?game_id=44").build()).execute()) {
            return answer.body().string();
        } catch (java.io.IOException e) {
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
        run.until(() -> !shown.getData().isEmpty());
        assertEquals(1, shown.getData().size());
        assertEquals("Quick hands", ((Preset) shown.getData().get(0)).preset_title);

        list.deletePreset((Preset) shown.getData().get(0), 0);
        run.idle(100);
        shownDialogView((FragmentActivity) run.screen).findViewById(R.id.btn_positive).performClick();
        run.until(() -> shown.getData().isEmpty());
        assertEquals(0, shown.getData().size());
        assertTrue(!storedPresets().contains("Quick hands"));
        run.stop();
    }
}
