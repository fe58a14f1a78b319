/*
 * Opens the pod status page from the Setup tab on one hub with four subs, then checks what the hub
 * receives for identify, doze, grouping, sync and turn-off. It also checks what the app keeps:
 * App.instance.roxsGroups, the roxs_groups_count preference and the SubRoxsPO rows in LitePal.
 * Setup clicks product_view, finds the page fragment and clears the hub's record, so assertions
 * see only writes made by the test. The activity controller is held so that @After can destroy the
 * screen after each test.
 */
package com.obdadex.roxs2.fragment.product;

import static com.obdadex.roxs2.activity.SignedInApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.RecyclerAdapter;

import app.prefs.PrefsHolder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.SubRoxsPO;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.dialog.AutoGroupingDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;
import java.util.HashSet;
import java.util.List;

import pods.Hub;
import pods.PodAir;

/** The pod status page opened from the Setup tab: status, identify, doze and auto grouping on the simulated pods. */
@RunWith(RobolectricTestRunner.class)
public class AllRoxsManageFragmentTest {
    private Hub hub;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private AllRoxsManageFragment page;

    @Before
    public void openPodStatus() {
        // One hub with four subs, giving five pods with the hub's own pod.
        hub = ConnectedPods.connect(1, 4)[0];
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ConnectedPods.run(1000);
        // Opens the status page; the second run gives it time to load before the fragment is
        // looked up.
        main.findViewById(R.id.product_view).performClick();
        ConnectedPods.run(1000);
        page = find(main.getSupportFragmentManager(), AllRoxsManageFragment.class);
        hub.received.clear();
    }

    @After
    public void close() {
        screen.destroy();
    }


    @Test
    public void statusListsThePodsAndAPodIsIdentifiedAndDozed() {
        View root = page.getView();
        RecyclerView roxs = root.findViewById(R.id.rv_roxs);
        // the hub's own pod and its four subs
        assertEquals("5", ((TextView) root.findViewById(R.id.tv_roxs_total_number)).getText().toString());
        assertEquals(5, roxs.getAdapter().getItemCount());

        // Row 1 is pod 1; each pod write ends with the pod's index byte followed by the kind byte,
        // here 01 and 06.
        roxs.getChildAt(1).performClick();
        ConnectedPods.run(300);
        // identify: pod 1 flashes red (LED kind 06)
        assertEquals(1, hub.received.size());
        assertTrue(hub.received.get(0), hub.received.get(0).matches("ffff0009\\|06ff0000.*0106"));
        // Runs past the two-second restore, which is then the latest write, so the last element is
        // checked.
        ConnectedPods.run(2500);
        // two seconds later it gets its normal light back
        assertTrue(hub.received.get(hub.received.size() - 1).matches("ffff0009\\|02ffffff.*0106"));

        hub.received.clear();
        // The close icon of row 2 dozes pod 2, so that write ends with 02 and kind 0a.
        View doze = roxs.getChildAt(2).findViewById(R.id.iv_close);
        doze.performClick();
        ConnectedPods.run(300);
        assertTrue(hub.received.toString(), hub.received.get(0).matches("ffff0009\\|.*020a"));
        // The icon's selected state is how the row shows the pod is dozing.
        assertTrue(roxs.getChildAt(2).findViewById(R.id.iv_close).isSelected());
    }

    @Test
    public void autoGroupingSplitsThePodsLightsThemInGroupColoursAndSavesTheGroups() {
        View root = page.getView();
        root.findViewById(R.id.tv_auto_grouping).performClick();
        ConnectedPods.run(500);
        AutoGroupingDialog dialog = find(main.getSupportFragmentManager(), AutoGroupingDialog.class);
        AddSubtractViewDialog number = dialog.getView().findViewById(R.id.add_roxs_number);
        // The dialog starts at 2 groups; one plus makes 3, which splits five pods into 2, 2 and 1.
        assertEquals(2, number.getNumber());
        number.plusButton.performClick();
        dialog.getView().findViewById(R.id.btn_left).performClick();
        ConnectedPods.run(500);

        // five pods in three groups: 2, 2, 1
        assertEquals(3, App.instance.roxsGroups.size());
        assertEquals(2, App.instance.roxsGroups.get(0).subRoxsList.size());
        assertEquals(1, App.instance.roxsGroups.get(2).subRoxsList.size());
        assertEquals(3, PrefsHolder.get("").prefs.getInt("roxs_groups_count", -1));
        // One stored SubRoxsPO per pod, five in all.
        assertEquals(5, LitePal.count(SubRoxsPO.class));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.rv_group)).getAdapter().getItemCount());
        // each pod lit in its group's colour: group 3 (pod 4) differs from group 1 (pod 0)
        String pod0 = hub.received.stream().filter(w -> w.endsWith("0006")).findFirst().get();
        String pod4 = hub.received.stream().filter(w -> w.endsWith("0406")).findFirst().get();
        assertNotEquals(pod0.substring(9, 17), pod4.substring(9, 17));
    }

    @Test
    public void manualGroupingPutsTheTappedPodsInGroupsAndTheStatusPageShowsThem() {
        page.getView().findViewById(R.id.tv_manual_grouping).performClick();
        ConnectedPods.run(300);
        PromptDialog2 ask = find(main.getSupportFragmentManager(), PromptDialog2.class);
        // Confirms the prompt, which opens CreateGroupsFragment.
        ask.getView().findViewById(R.id.btn_positive).performClick();
        ConnectedPods.run(1000);
        View create = find(main.getSupportFragmentManager(), CreateGroupsFragment.class).getView();
        hub.received.clear();

        hub.sub(1).tap();
        hub.sub(3).tap();
        ConnectedPods.run(300);
        // Two taps so far, both in group 1.
        assertEquals("2", ((TextView) create.findViewById(R.id.tv_count)).getText().toString());
        // Taps after btn_new_group go to group 2, so tapping pod 1 again moves it out of group 1.
        create.findViewById(R.id.btn_new_group).performClick();
        hub.sub(2).tap();
        hub.sub(1).tap();
        ConnectedPods.run(300);
        // a tapped pod lights in its group's colour; pod 1 moved from group 1 to group 2
        assertNotEquals(hub.received.stream().filter(w -> w.endsWith("0306")).findFirst().get().substring(9, 17),
                hub.received.stream().filter(w -> w.endsWith("0206")).findFirst().get().substring(9, 17));
        create.findViewById(R.id.btn_done).performClick();
        ConnectedPods.run(1000);

        // Worked result: group 1 keeps only pod 3, group 2 holds pods 2 and 1; only the three
        // tapped pods are stored.
        assertEquals(2, PrefsHolder.get("").prefs.getInt("roxs_groups_count", -1));
        assertEquals(1, App.instance.roxsGroups.get(0).subRoxsList.size());
        assertEquals(2, App.instance.roxsGroups.get(1).subRoxsList.size());
        assertEquals(3, LitePal.count(SubRoxsPO.class));
        assertEquals(2, ((RecyclerView) page.getView().findViewById(R.id.rv_group)).getAdapter().getItemCount());
    }

    @Test
    public void syncingNewPodsConnectsThemAndTheStatusPageListsThemOnce() {
        // A second hub with one sub adds two pods, so 5 + 2 = 7.
        Hub second = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        second.addSub("C0:FF:EE:00:02:01");
        page.getView().findViewById(R.id.tv_add_modules).performClick();
        // 15 s covers the search and the connection to the second hub.
        ConnectedPods.run(15000);
        View sync = find(main.getSupportFragmentManager(), SyncNewRoxsFragment.class).getView();
        assertTrue(PodAir.get().isConnected(second.mac));
        assertEquals("7", ((TextView) sync.findViewById(R.id.tv_bound_count)).getText().toString());

        sync.findViewById(R.id.btn_play).performClick();
        ConnectedPods.run(1000);
        assertEquals("7", ((TextView) page.getView().findViewById(R.id.tv_roxs_total_number)).getText().toString());
        List<?> listed = ((RecyclerAdapter<?>) ((RecyclerView) page.getView().findViewById(R.id.rv_roxs)).getAdapter()).data;
        assertEquals(7, listed.size());
        // Same size as a set of the items, so no pod is listed twice; this relies on the items'
        // equals.
        assertEquals(7, new HashSet<>(listed).size());
    }

    @Test
    public void thePodMenuTurnsOneSubOffAndTheListDropsIt() {
        // the developer setting that shows each pod's menu button
        PrefsHolder.get("").prefs.edit().putBoolean("view_roxs_more_info", true).commit();
        RecyclerView roxs = page.getView().findViewById(R.id.rv_roxs);
        roxs.getAdapter().notifyDataSetChanged();
        ConnectedPods.run(300);
        roxs.getChildAt(2).findViewById(R.id.iv_more_menu).performClick();
        ConnectedPods.run(300);
        RoxsMoreMenuDialog menu = find(main.getSupportFragmentManager(), RoxsMoreMenuDialog.class);
        hub.received.clear();

        menu.getView().findViewById(R.id.btn_turn_off).performClick();
        ConnectedPods.run(500);
        // standby (02) to pod 2 only, and the status list no longer holds it
        assertEquals("ffff0009|020000000000000000000000000000000000020c", hub.received.get(0));
        // Worked count: 5 rows minus the turned-off pod 2 leaves 4.
        assertEquals(4, roxs.getAdapter().getItemCount());
    }

    @Test
    public void aSubTurnedOffAndOnAgainIsAmongItsHubsPodsOnce() {
        PrefsHolder.get("").prefs.edit().putBoolean("view_roxs_more_info", true).commit();
        RecyclerView roxs = page.getView().findViewById(R.id.rv_roxs);
        roxs.getAdapter().notifyDataSetChanged();
        ConnectedPods.run(300);
        roxs.getChildAt(2).findViewById(R.id.iv_more_menu).performClick();
        ConnectedPods.run(300);
        find(main.getSupportFragmentManager(), RoxsMoreMenuDialog.class).getView().findViewById(R.id.btn_turn_off).performClick();
        ConnectedPods.run(500);

        // The hub reports its pods again, including pod 2, which must not be added a second time.
        hub.reportSubs(); // pod 2 is on again: the hub reports its pods
        ConnectedPods.run(500);
        // the console's count of the hub's pods: each of the four subs once
        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        ConnectedPods.run(300);
        RecyclerView hosts = console.findViewById(R.id.rv_profile);
        // The first row's badge is the hub's count of subs; 4 means pod 2 was counted once after
        // coming back.
        assertEquals("4", ((TextView) hosts.getChildAt(0).findViewById(R.id.badge)).getText().toString());
    }
}
