/*
 * Drives the developer tool screens of a Robolectric-built MainActivity against simulated pods,
 * and calls ConnectedPods.run after each action to advance the simulated clock so that writes and
 * answers get delivered. Each test then checks two things: what the hub recorded (the received
 * list, the lastByKind map and the files map) and what the screen shows. Setup connects one hub
 * with two subs, opens the main screen and lets it settle for a second. It then clears the hub's
 * record, so index-based assertions see only the writes the test itself caused.
 */
package com.obdadex.roxs2.fragment.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsHolder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.DiagnosisFragmentTest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pods.ConnectedPods;
import pods.Hub;
import pods.SubPod;

/**
 * The developer tools on a hub of the pods stand-in that the app's own search connected: what their buttons write and
 * what they show of the pods' answers (radio packet test, sound test, high-G debug, MP3 control).
 */
@RunWith(RobolectricTestRunner.class)
public class PodDevToolsTest {
    /**
     * The first hub from ConnectedPods.connect; tests read its record of writes and change its
     * subs and files.
     */
    private Hub hub;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // One hub with two subs, so the radio test later counts three units: the two subs plus the
        // hub's own pod.
        hub = ConnectedPods.connect(1, 2)[0];
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets connection and start-up traffic finish before the record is cleared; otherwise that
        // traffic would shift every received.get(i) below.
        ConnectedPods.run(1000);
        hub.received.clear();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or of another type fails the test
     * with an exception rather than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void radioTestCountsSentAndReceivedPacketsPerPod() {
        DiagnosisFragmentTest.clickTool(DiagnosisFragmentTest.openDiagnostics(main), 0); // "Network test"
        View page = main.findFragment(StarnetTestFragment.class).getView();
        // Screen defaults before any run: 100 packets, one hub and three units.
        assertEquals("100", text(page, R.id.tv_count_value));
        assertEquals("1", text(page, R.id.tv_master_count_value));
        assertEquals("3", text(page, R.id.tv_slave_count_value)); // every unit, the hub's own pod too
        // Removing index 1 takes the second sub out of the hub's list, but the reference is kept
        // for its MAC in the detail row and for the later drop.
        SubPod silent = hub.subs.remove(1); // out of the hub's reach: its packets get no answer

        page.findViewById(R.id.btn_start).performClick();
        ConnectedPods.run(1000);
        // Worked count: 100 packets times 3 units gives 300 sent, and only the 2 units still
        // reachable answer, giving 200 received.
        assertEquals("300", text(page, R.id.tv_send_value)); // 100 numbered packets to each unit
        assertEquals("200", text(page, R.id.tv_receive_value));
        // Checks the last kind-0c write that reached the first sub, which shows the numbered
        // packets actually arrived on a sub.
        assertTrue(hub.subs.get(0).lastByKind.get("0c").startsWith("d0000099"));
        page.findViewById(R.id.btn_detail).performClick();
        ConnectedPods.run(200);
        RecyclerView rows = page.findViewById(R.id.rv_detail);
        // Rows are compared through toString, so these checks depend on the row objects' text
        // format, including the tabs and the newline.
        List<?> detail = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        // One row per unit; the removed sub is row 2, which is why its MAC is expected at the
        // start of that row.
        assertEquals(3, detail.size());
        assertTrue(detail.get(1).toString(), detail.get(1).toString().contains("下行: 100\t\t上行: 100\n丢包率: 0.00%"));
        assertTrue(detail.get(2).toString(), detail.get(2).toString().startsWith("MAC: " + silent.mac)
                && detail.get(2).toString().contains("下行: 100\t\t上行: 0\n丢包率: 100.00%"));

        // Dropping the already-removed sub after the run is what moves the disconnect counter from
        // 0 to 1.
        silent.drop(); // it leaves the sub-net: counted
        ConnectedPods.run(200);
        assertEquals("1", text(page, R.id.tv_disconnect_value));
    }

    @Test
    public void radioTestInMassModeSendsOncePerHubAndCountsEveryUnitsAnswer() {
        DiagnosisFragmentTest.clickTool(DiagnosisFragmentTest.openDiagnostics(main), 0);
        View page = main.findFragment(StarnetTestFragment.class).getView();
        ((Switch) page.findViewById(R.id.switch_mass)).setChecked(true);

        page.findViewById(R.id.btn_start).performClick();
        ConnectedPods.run(1000);
        // Worked count in mass mode: 100 rounds times 1 hub gives 100 writes, and 3 units each
        // answer every round, giving 300 received.
        assertEquals("100", text(page, R.id.tv_send_value)); // one write per hub and round, to all its units (ff)
        assertEquals("300", text(page, R.id.tv_receive_value));
        page.findViewById(R.id.btn_detail).performClick();
        ConnectedPods.run(200);
        List<?> detail = ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.rv_detail)).getAdapter()).getData();
        assertEquals(3, detail.size());
        for (Object unit : detail) {
            assertTrue(unit.toString(), unit.toString().contains("下行: 100\t\t上行: 100\n丢包率: 0.00%"));
        }
    }

    @Test
    public void soundTestLowersTheVolumeOnATapAndRecordsItAfterSilence() {
        DiagnosticsFragment tools = DiagnosisFragmentTest.openDiagnostics(main);
        // Called statically with null views, because position 0 belongs to a grid the test cannot
        // click.
        DiagnosticsFragment.onItemClick(tools, null, null, 0); // the hidden grid's "声音测试"
        ConnectedPods.run(200);
        View page = main.findFragment(SoundTestFragment.class).getView();
        RecyclerView rows = page.findViewById(R.id.recycler_view);

        page.findViewById(R.id.btn_start).performClick(); // on the first unit: the hub's own pod
        // 2.1 s covers the setup writes listed below before anything is asserted.
        ConnectedPods.run(2100);
        // Whistle at Light: the single-tap sensitivity to every unit, then the sound (volume at byte 15)
        // and the tap arming
        assertTrue(hub.received.toString(), hub.received.contains("ffff0009|b30100000000000000000000000000000000ff0c"));
        // Two hex characters per byte, so byte 15 is characters 30 to 31; "0a" is 10, matching the
        // "10" shown in the row.
        assertEquals("0a", hub.lastByKind.get("80").substring(30, 32));
        assertTrue(hub.lastByKind.containsKey("0a"));
        // The first column stays 10 while the second follows the volume written to the pod, and
        // the bracketed list collects the recorded volumes.
        assertEquals("10    10    []", text(rows.getChildAt(0), R.id.tv_info));

        hub.podEvent(2); // heard: one lower, not recorded
        ConnectedPods.run(2100);
        assertEquals("10    9    []", text(rows.getChildAt(0), R.id.tv_info));
        assertEquals("09", hub.lastByKind.get("80").substring(30, 32));

        // 8.1 s with no tap is long enough for 9 to be recorded and the next write to carry 8.
        ConnectedPods.run(8100); // no tap: 9 is recorded and the next one down is tried
        assertEquals("10    8    [9]", text(rows.getChildAt(0), R.id.tv_info));
    }

    @Test
    public void highGDebugWritesLatchThresholdAndDurationAsHex() {
        // Opened directly through MainFragment.start rather than through a menu.
        main.findFragment(MainFragment.class).start(HighGDebugFragment.newInstance());
        ConnectedPods.run(200);
        View page = main.findFragment(HighGDebugFragment.class).getView();
        // from the stored "0101C804": threshold 0xC8, duration 4
        assertEquals("200", text(page, R.id.tv_slope_threshold_value));
        assertEquals("4", text(page, R.id.tv_slope_duration_value));

        RecyclerView latches = page.findViewById(R.id.rv_accel_latch);
        latches.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // RecyclerView only creates view holders after measure and layout; without them
        // findViewHolderForAdapterPosition(6) would return null.
        latches.layout(0, 0, 480, 800);
        latches.findViewHolderForAdapterPosition(6).itemView.performClick(); // "2s"
        ((SeekBar) page.findViewById(R.id.seekbar_slope_threshold)).setProgress(5);
        ((SeekBar) page.findViewById(R.id.seekbar_slope_time)).setProgress(3);
        // The shown 105 is the 0x69 that appears as the third byte of the stored code below, just
        // as 0xC8 was shown as 200.
        assertEquals("105", text(page, R.id.tv_slope_threshold_value));
        page.findViewById(R.id.btn_high_g_quit).performClick();

        // Upper-cased so the comparison does not depend on the letter case of the stored hex; the
        // code is checked after quit.
        assertEquals("01046905", App.instance.deviceCode.toUpperCase());
    }

    @Test
    public void mp3ControlPlaysStopsAndDeletesTracksOnThePod() {
        // The pod's copy of track 6; the delete steps below remove it.
        hub.files.put("006music.mp3", new byte[]{1, 2, 3});
        // Volume 20 is hex 14, the third byte of each play and stop write.
        PrefsHolder.get("").putInt(20, "volume");
        main.findFragment(MainFragment.class).start(Mp3ControlFragment.newInstance(hub.mac)); // as OtaFragment's debug menu does
        ConnectedPods.run(200);
        View page = main.findFragment(Mp3ControlFragment.class).getView();
        ListView tracks = page.findViewById(R.id.lv_mp3);
        assertEquals(253, tracks.getAdapter().getCount());

        ((EditText) page.findViewById(R.id.et_data)).setText("7,5~6");
        assertEquals("7,5~6", PrefsHolder.get("").prefs.getString("mp3_reg_text", ""));
        // "7,5~6" names tracks 7, 5 and 6, giving 3 rows; row 1 holds 6, so the rows are in
        // ascending order 5, 6, 7.
        assertEquals(3, tracks.getAdapter().getCount());
        ((EditText) page.findViewById(R.id.et_data)).setText("0,5"); // not a track list: kept as it was
        assertEquals(3, tracks.getAdapter().getCount());

        // Builds the row view directly with a null convertView, because the ListView itself is
        // never laid out.
        View six = tracks.getAdapter().getView(1, null, tracks);
        assertEquals("6", text(six, R.id.mIndex));
        six.findViewById(R.id.mIndex).performClick();
        page.findViewById(R.id.bt_stop).performClick();
        ConnectedPods.run(200);
        // track 6 at the stored volume (20), then stop (254)
        assertEquals("ffff0008|06001400", hub.received.get(0));
        assertEquals("ffff0008|fe021400", hub.received.get(1));

        six.findViewById(R.id.mDelete).performClick();
        ConnectedPods.run(200);
        // After a successful delete the file is gone from the hub, a toast confirms it, and the
        // row leaves the list (3 to 2).
        assertTrue(hub.received.get(2).startsWith("ffff0010|04000000"));
        assertFalse(hub.files.containsKey("006music.mp3"));
        assertEquals("Delete success", ShadowToast.getTextOfLatestToast());
        assertEquals(2, tracks.getAdapter().getCount());

        // With 6 deleted, row 1 now holds 7, which has no file on the pod.
        tracks.getAdapter().getView(1, null, tracks).findViewById(R.id.mDelete).performClick(); // 7: not on the pod
        ConnectedPods.run(200);
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mp3LoopPlaysTheOnlyTrackOfAOneTrackList() {
        PrefsHolder.get("").putInt(20, "volume");
        main.findFragment(MainFragment.class).start(Mp3ControlFragment.newInstance(hub.mac));
        ConnectedPods.run(200);
        View page = main.findFragment(Mp3ControlFragment.class).getView();
        ((EditText) page.findViewById(R.id.et_data)).setText("5");
        // Loop with no selected row still plays track 5, because the list holds only that track.
        page.findViewById(R.id.bt_loop).performClick(); // no row clicked yet
        ConnectedPods.run(200);
        assertEquals("ffff0008|05001400", hub.received.get(0));
    }
}
