package com.obdadex.roxs2.fragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsHolder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.SubRoxsPO;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.dialog.AutoGroupingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;
import pods.Hub;

/** The pod status page opened from the Setup tab: status, identify, doze and auto grouping on the simulated pods. */
@RunWith(RobolectricTestRunner.class)
public class AllRoxsManageFragmentTest {
    private Hub hub;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private AllRoxsManageFragment page;

    @Before
    public void openPodStatus() {
        hub = ConnectedPods.connect(1, 4)[0];
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ConnectedPods.run(1000);
        main.findViewById(R.id.product_view).performClick();
        ConnectedPods.run(1000);
        page = find(main.getSupportFragmentManager(), AllRoxsManageFragment.class);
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

    @Test
    public void statusListsThePodsAndAPodIsIdentifiedAndDozed() {
        View root = page.getView();
        RecyclerView roxs = root.findViewById(R.id.rv_roxs);
        // the hub's own pod and its four subs
        assertEquals("5", ((TextView) root.findViewById(R.id.tv_roxs_total_number)).getText().toString());
        assertEquals(5, roxs.getAdapter().getItemCount());

        roxs.getChildAt(1).performClick();
        ConnectedPods.run(300);
        // identify: pod 1 flashes red (LED kind 06)
        assertEquals(1, hub.received.size());
        assertTrue(hub.received.get(0), hub.received.get(0).matches("ffff0009\\|06ff0000.*0106"));
        ConnectedPods.run(2500);
        // two seconds later it gets its normal light back
        assertTrue(hub.received.get(hub.received.size() - 1).matches("ffff0009\\|02ffffff.*0106"));

        hub.received.clear();
        View doze = roxs.getChildAt(2).findViewById(R.id.iv_close);
        doze.performClick();
        ConnectedPods.run(300);
        assertTrue(hub.received.toString(), hub.received.get(0).matches("ffff0009\\|.*020a"));
        assertTrue(roxs.getChildAt(2).findViewById(R.id.iv_close).isSelected());
    }

    @Test
    public void autoGroupingSplitsThePodsLightsThemInGroupColoursAndSavesTheGroups() {
        View root = page.getView();
        root.findViewById(R.id.tv_auto_grouping).performClick();
        ConnectedPods.run(500);
        AutoGroupingDialog dialog = find(main.getSupportFragmentManager(), AutoGroupingDialog.class);
        AddSubtractViewDialog number = dialog.getView().findViewById(R.id.add_roxs_number);
        assertEquals(2, number.getNumber());
        number.plusButton.performClick();
        dialog.getView().findViewById(R.id.btn_left).performClick();
        ConnectedPods.run(500);

        // five pods in three groups: 2, 2, 1
        assertEquals(3, App.instance.roxsGroups.size());
        assertEquals(2, App.instance.roxsGroups.get(0).subRoxsList.size());
        assertEquals(1, App.instance.roxsGroups.get(2).subRoxsList.size());
        assertEquals(3, PrefsHolder.get("").prefs.getInt("roxs_groups_count", -1));
        assertEquals(5, LitePal.count(SubRoxsPO.class));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.rv_group)).getAdapter().getItemCount());
        // each pod lit in its group's colour: group 3 (pod 4) differs from group 1 (pod 0)
        String pod0 = hub.received.stream().filter(w -> w.endsWith("0006")).findFirst().get();
        String pod4 = hub.received.stream().filter(w -> w.endsWith("0406")).findFirst().get();
        assertNotEquals(pod0.substring(9, 17), pod4.substring(9, 17));
    }
}
