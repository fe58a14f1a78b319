package com.obdadex.roxs2.fragment.tab.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsHolder;
import app.ui.dialog2.EnableCardioCageDialog;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pods.ConnectedPods;
import pods.Hub;

/** The More tab's pod settings reached from its menu, written to a connected hub. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
    private Hub hub;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        hub = ConnectedPods.connect(1, 2)[0];
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ConnectedPods.run(1000);
        hub.received.clear();
    }

    @After
    public void close() {
        screen.destroy();
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the More menu row with this label, as a user does. */
    private void openFromMore(int label) {
        ((BottomBar) main.findViewById(R.id.bottom_bar)).setCurrentItem(MainFragment.MORE);
        ConnectedPods.run(500);
        MoreFragment more = find(main.getSupportFragmentManager(), MoreFragment.class);
        RecyclerView rows = more.getView().findViewById(R.id.rv_more);
        View row = null;
        for (int i = 0; row == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            ConnectedPods.run(100);
            row = withText(rows, main.getString(label));
        }
        row.performClick();
        ConnectedPods.run(1000);
    }

    @Test
    public void onAndOffTimesReachEveryHub() {
        openFromMore(R.string.more_button_basic_setup);
        View root = find(main.getSupportFragmentManager(), TurnOnOrOffFragment.class).getView();
        AddSubtractViewDialog on = root.findViewById(R.id.add_subtract_view_on);
        AddSubtractViewDialog off = root.findViewById(R.id.add_subtract_view_off);
        assertEquals(20, on.getNumber());
        assertEquals(45, off.getNumber());
        on.plusButton.performClick();
        off.plusButton.performClick();
        root.findViewById(R.id.btn_done).performClick();
        ConnectedPods.run(500);

        // off after 60 min, sent in 15-minute units (07 04); on for 25 min, sent in seconds (C5 01 05DC)
        assertEquals("ffff0009|070400000000000000000000000000000000ff0c", hub.received.get(0));
        assertEquals("ffff0009|c50105dc0000000000000000000000000000ff0c", hub.received.get(1));
        assertEquals(60, PrefsHolder.get("").prefs.getInt("auto_turn_off", -1));
        assertEquals(25, PrefsHolder.get("").prefs.getInt("keep_on_time", -1));
        assertNull(find(main.getSupportFragmentManager(), TurnOnOrOffFragment.class));
    }

    @Test
    public void theCardioCageSwitchIsConfirmedThenSentToEveryHub() {
        openFromMore(R.string.more_button_enable);
        View root = find(main.getSupportFragmentManager(), EnableCardioCageFragment.class).getView();

        root.findViewById(R.id.btn_enable).performClick();
        ConnectedPods.run(300);
        assertTrue(hub.received.isEmpty());
        EnableCardioCageDialog confirm = (EnableCardioCageDialog) ShadowDialog.getLatestDialog();
        confirm.enableButton.performClick();
        ConnectedPods.run(300);
        assertEquals("ffff0009|c40100000000000000000000000000000000ff0c", hub.received.get(0));

        root.findViewById(R.id.btn_disable).performClick();
        ConnectedPods.run(300);
        assertEquals("ffff0009|c40000000000000000000000000000000000ff0c", hub.received.get(1));
    }
}
