/*
 * Exercises the Troubleshooting page's tools on a Robolectric main screen, with pods simulated
 * through ConnectedPods and PodAir and a backend server started once per class. Tools open in two
 * ways: clickTool clicks a row view built by the list's adapter, and runAction fires the page's
 * ActionClickListener with an action number directly. Work is driven by idling the main looper, by
 * ConnectedPods.run for the pods, and by polling loops bounded by SignedInApp.PATIENCE_MS for
 * network calls. The checks read saved preferences, pod connections, the records the server keeps
 * and the page's views.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiUrls;
import app.bitmap.BitmapUtils;
import app.json.JsonParser;
import app.listeners2.ActionClickListener;
import app.prefs.PrefsHolder;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment;
import com.obdadex.roxs2.model.diagnosis.Diagnosis;
import com.obdadex.roxs2.model.diagnosis.Roxs;
import com.obdadex.roxs2.model.diagnosis.PingDetail;
import com.obdadex.roxs2.model.diagnosis.PingItem;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.inuker.bluetooth.library.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;

/**
 * The diagnostics tools, opened from the Troubleshooting page's rows (or its click router's action where the list
 * shows no row): the diagnosis upload, the network check, the legacy scan, the host limit and the subnet numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisFragmentTest {
    /**
     * This class's own server handle, set before the first test and stopped after the last.
     */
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
    public void theDiagnosisReadsEveryPodThenTestsTheServerAndTheConfirmedSendPostsIt() throws Exception {
        SignedInApp.signIn();
        // Two hubs are connected, and the asserts below expect each hub's unit list to reach index
        // 3.
        Hub[] hubs = ConnectedPods.connect(2, 3);
        // The main screen is built after the pods connect, and ConnectedPods.run then advances the
        // pods before the page opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectedPods.run(1000);
        clickTool(openDiagnostics(main), 4); // "Diagnostics"
        // The diagnosis page is found by type in the activity once the tool row has opened it.
        DiagnosisFragment diagnosis = main.findFragment(DiagnosisFragment.class);
        // every unit, the hubs' own pods (index 0) too, answers its SN and info; then the server is measured
        SignedInApp.await(() -> diagnosis.getView().findViewById(R.id.pb_diagnosis_progress).getVisibility() == View.GONE);

        // Sending asks for confirmation first.
        diagnosis.getView().findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is picked by its title from the fragment manager's fragments, since
        // other PromptDialogs may be present too.
        PromptDialog confirm = (PromptDialog) diagnosis.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PromptDialog && main.getString(R.string.send_confirm_dialog_title)
                        .contentEquals(((TextView) f.getView().findViewById(R.id.tv_title)).getText()))
                .findFirst().get();
        int before = backend.store.records("diagnosis").size(); // another test's send may come first
        confirm.getView().findViewById(R.id.btn_positive).performClick();
        // Waits until at least one record has been added after the count taken above.
        SignedInApp.await(() -> backend.store.records("diagnosis").size() > before);

        List<JsonObject> sent = backend.store.records("diagnosis");
        // Only the records after that count belong to this test, and there must be exactly one.
        sent = sent.subList(before, sent.size());
        assertEquals(1, sent.size());
        String record = sent.get(0).toString();
        assertTrue(record, record.contains("\"type\":\"2\"") && record.contains("\"ts\""));
        // The record's data field holds the diagnosis as a JSON string, which is parsed here into
        // Diagnosis.
        Diagnosis data = JsonParser.DEFAULT.fromJson(Diagnosis.class, sent.get(0).get("data").getAsString());
        assertTrue(data.device.network.server_available);
        assertTrue(data.device.network.response_time > 0);
        assertEquals(2, data.masters.size());
        // masters.get(1) is the second hub, and index 0 of its roxs list is the hub's own pod, so
        // its MAC, serial number and firmware must match hubs[1].
        Roxs hubPod = data.masters.get(1).roxs.get(0);
        assertEquals(hubs[1].mac, hubPod.mac);
        assertEquals(hubs[1].sn, hubPod.sn);
        assertEquals("1.2.3", hubPod.fw_ver);
        // Index 3 of that list must carry what hubs[1].sub(3) reports.
        assertEquals(hubs[1].sub(3).sn, data.masters.get(1).roxs.get(3).sn);
    }

    /** The user sends the feedback and leaves the page while the log's record is still on its way to the server. */
    @Test
    public void leavingBeforeTheLogIsRecordedLeavesNothingForThePage() throws Exception {
        SignedInApp.signIn();
        // A single hub with no further units.
        ConnectedPods.connect(1, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectedPods.run(1000);
        clickTool(openDiagnostics(main), 4); // "Diagnostics"
        DiagnosisFragment diagnosis = main.findFragment(DiagnosisFragment.class);
        // the pod's answers go to the BLE log, the log file the feedback uploads
        SignedInApp.await(() -> diagnosis.getView().findViewById(R.id.pb_diagnosis_progress).getVisibility() == View.GONE);
        // Same send and confirm steps as in the test above.
        diagnosis.getView().findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        diagnosis.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PromptDialog && main.getString(R.string.send_confirm_dialog_title)
                        .contentEquals(((TextView) f.getView().findViewById(R.id.tv_title)).getText()))
                .findFirst().get().getView().findViewById(R.id.btn_positive).performClick();
        // the log is zipped, given a token and uploaded; then its record is posted
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; !calling(ApiUrls.LOG_URL)
                && System.currentTimeMillis() < end; ) {
            // Runs main-looper tasks one at a time, so the loop stops as soon as the log call is
            // under way, while the page still waits on it.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        // The log call must have started within the patience time.
        assertTrue(calling(ApiUrls.LOG_URL));
        // Holding the store's monitor blocks any server code that synchronizes on the store, so
        // the pending log call gets no answer while this block runs.
        synchronized (backend.store) { // the server answers nothing until the user has left
            for (int i = 0; i < 25; i++) { // answers already on their way come in
                // Twenty-five rounds of idle plus a 20 ms sleep, about half a second in all.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The back button leaves the page inside the lock, before any answer can reach it.
            diagnosis.getView().findViewById(R.id.ibtn_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(main.findFragment(DiagnosisFragment.class));
        }
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; calling(ApiUrls.LOG_URL)
                && System.currentTimeMillis() < end; ) {
            // Once the lock is released the call can complete, and the loop waits until it is
            // neither running nor queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ConnectedPods.run(1000); // the left page gets no answer: none reaches it
    }

    private static boolean calling(String url) {
        // The dispatcher of OkGo's shared OkHttp client lists the calls in flight.
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Running and queued calls are both checked, matched on the full URL string exactly, so
        // the same URL with a query string would not count.
        return java.util.stream.Stream.concat(calls.runningCalls().stream(), calls.queuedCalls().stream())
                .anyMatch(c -> c.request().url().toString().equals(url));
    }

    /** The Troubleshooting page (More tab), as its menu row opens it. */
    public static DiagnosticsFragment openDiagnostics(MainActivity main) {
        // Idles first so the main screen's pending start-up work is done before the page is
        // pushed.
        shadowOf(Looper.getMainLooper()).idle();
        // Pushes the page through MainFragment, the same route its menu row takes.
        main.findFragment(MainFragment.class).start(DiagnosticsFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        return main.findFragment(DiagnosticsFragment.class);
    }

    /** Clicks the tool row at this position of the Troubleshooting list. */
    public static void clickTool(DiagnosticsFragment tools, int row) {
        ListView list = tools.getView().findViewById(R.id.lvDevTool);
        // The row comes from the adapter's getView with no recycled view, and clicking its tv_name
        // starts the tool, so the list never has to lay the row out.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkCheckPingsAndConnectsToTheServerOfTheBaseUrl() throws Exception {
        SignedInApp.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTool(openDiagnostics(main), 2); // "API test"
        NetworkDiagnosticsFragment network = main.findFragment(NetworkDiagnosticsFragment.class);
        View page = network.getView();
        // eight ping runs of six probes each, then the connect test
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; page.findViewById(R.id.img_net_db_status).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            // Polls in 50 ms steps until img_net_db_status becomes visible or the patience time
            // runs out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The host of ApiUrls.baseUrl, against which the ping and connect rows are compared.
        String server = Uri.parse(ApiUrls.baseUrl).getHost();
        List<PingItem> rows = new ArrayList<>();
        // The result list's adapter data, cast row by row to PingItem.
        for (Object row : ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.rv_result)).getAdapter()).getData()) {
            rows.add((PingItem) row);
        }
        assertEquals(8, rows.size());
        // The first run is against 127.0.0.1.
        assertEquals("127.0.0.1", rows.get(0).ip);
        // the outside hosts are reached at the server the base URL names
        assertEquals("8.8.8.8", rows.get(4).ip);
        assertTrue(rows.get(4).getSubItems().get(0).msg, rows.get(4).getSubItems().get(0).msg.startsWith("PING " + server + " "));
        // The last of the eight rows is the connect test.
        PingItem connect = rows.get(7);
        assertEquals(server, connect.ip);
        List<String> lines = new ArrayList<>();
        for (PingDetail line : connect.getSubItems()) {
            lines.add(line.msg);
        }
        assertEquals("Connect to host: " + server, lines.get(0));
        // Eight lines: the "Connect to host" line first and an "average=" line last.
        assertEquals(8, lines.size());
        assertTrue(lines.toString(), lines.get(7).startsWith("average="));
        // The connect row's state must be true.
        assertTrue(connect.state);
        // After a successful check, the info text is the help content string.
        assertEquals(main.getString(R.string.MyAccount_POP_Option_Network_Help_Content),
                ((TextView) page.findViewById(R.id.tv_net_info)).getText().toString());

        // the details open over the summary; back closes them first, then the page
        BitmapUtils.lastClickTime = 0L;
        // Opening the details makes the result list visible.
        page.findViewById(R.id.btn_detail).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rv_result).getVisibility());
        // The page's back arrow closes the details first and leaves the page open.
        page.findViewById(R.id.net_iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.rv_result).getVisibility());
        // OK then closes the page itself.
        page.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findFragment(NetworkDiagnosticsFragment.class));
    }

    /** Runs a tool the Troubleshooting click router opens but its list shows no row for. */
    static void runAction(DiagnosticsFragment tools, int action) {
        ListView list = tools.getView().findViewById(R.id.lvDevTool);
        // Builds the click router with the list's ToolsAdapter, this action number and 0, then
        // calls onClick directly, which reaches tools that have no row in the list.
        new ActionClickListener((DiagnosticsFragment.ToolsAdapter) list.getAdapter(), action, 0).onClick(list);
        // Advances the pods so the opened tool can start its work.
        ConnectedPods.run(500);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void legacyScanListsEachAdvertisingPodOnceStrongestFirst() {
        // The connected hub is set up before the scan, and its MAC is checked at the end.
        Hub connected = ConnectedPods.connect(1, 1)[0];
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectedPods.run(1000);
        runAction(openDiagnostics(main), 5);
        // Two hubs start advertising after the scan page opens, with RSSI -80 and -40.
        Hub far = PodAir.get().addHub(new Hub("C0:FF:EE:00:09:00"));
        far.rssi = -80;
        far.fwVersion = "2.5.7";
        Hub near = PodAir.get().addHub(new Hub("C0:FF:EE:00:0A:00"));
        near.rssi = -40;
        ConnectedPods.run(2500); // heard again each second: still one row each

        RecyclerView rows = main.findFragment(FindLegacyRoxsFragment.class).getView().findViewById(R.id.main_rv);
        List<?> found = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        assertEquals(2, found.size()); // the connected hub doesn't advertise
        // Strongest first: the hub at -40 ranks above the one at -80.
        assertEquals(near.mac, ((SearchResult) found.get(0)).device.getAddress());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // A holder is created and bound for position 1 by hand, so the row's texts are read
        // without relying on the list's own layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        View second = holder.itemView;
        // The name is "ROXs", two spaces, then the hub's firmware version.
        assertEquals("ROXs  2.5.7", ((TextView) second.findViewById(R.id.item_find_device_name)).getText().toString());
        assertEquals("-80", ((TextView) second.findViewById(R.id.item_find_device_rssi)).getText().toString());
        // Scanning must leave the connected hub connected.
        assertTrue(PodAir.get().isConnected(connected.mac));
    }

    @Test
    public void hostLimitIsSavedAndTheHubsReconnectUnderIt() {
        // Two hubs, each with one unit.
        Hub[] hubs = ConnectedPods.connect(2, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectedPods.run(1000);
        runAction(openDiagnostics(main), 8);
        View page = main.findFragment(MasterLimitationFragment.class).getView();
        AddSubtractViewDialog picker = page.findViewById(R.id.add_sub_view);
        // The picker starts at 6.
        assertEquals(6, picker.getNumber());
        // Six presses from 6 would give 0, but the picker stops at 1, its lowest value.
        for (int i = 0; i < 6; i++) {
            picker.minusButton.performClick();
        }
        assertEquals(1, picker.getNumber()); // 1 to 6
        // Saving writes max_host_count and disconnects both hubs at once.
        page.findViewById(R.id.btn_save).performClick();

        assertEquals(1, PrefsHolder.get("").prefs.getInt("max_host_count", -1));
        assertFalse(PodAir.get().isConnected(hubs[0].mac) || PodAir.get().isConnected(hubs[1].mac));
        ConnectedPods.run(1500);
        // The page closes during the next run.
        assertNull(main.findFragment(MasterLimitationFragment.class));
        ConnectedPods.run(3000); // the search takes the bound hubs back, up to the new limit
        assertEquals(1, App.instance.hostRoxsList.size());
        // Exactly one of the two hubs is back: != on the two booleans is true only when they
        // differ.
        assertTrue(PodAir.get().isConnected(hubs[0].mac) != PodAir.get().isConnected(hubs[1].mac));
    }

    @Test
    public void subnetNumbersMoveUpByTwelveAndWrapNearTheTop() {
        Hub hub = ConnectedPods.connect(1, 1)[0];
        // The base network number is set to 100 and the host limit to 3.
        PrefsHolder.get("").putInt(100, "base_network_number");
        PrefsHolder.get("").putInt(3, "max_host_count");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectedPods.run(1000);
        DiagnosticsFragment tools = openDiagnostics(main);
        clickTool(tools, 3); // "Subnet ID tool"
        View page = main.findFragment(SubnetIdFragment.class).getView();
        LinearLayout numbers = page.findViewById(R.id.ll_subnet_id);
        assertEquals(3, numbers.getChildCount()); // one per allowed host
        assertEquals("100", ((TextView) numbers.getChildAt(0)).getText().toString());
        // The first number shows the base, 100, and the third shows 102.
        assertEquals("102", ((TextView) numbers.getChildAt(2)).getText().toString());
        // Resolving conflicts moves the base up by 12, so 100 becomes 112, and disconnects the
        // hub.
        page.findViewById(R.id.btn_resolve_conflicts).performClick();
        assertEquals(112, PrefsHolder.get("").prefs.getInt("base_network_number", -1));
        assertFalse(PodAir.get().isConnected(hub.mac));
        ConnectedPods.run(1000);
        assertNull(main.findFragment(SubnetIdFragment.class));

        // Near the top the base wraps: from 237 it becomes 1 rather than 249.
        PrefsHolder.get("").putInt(237, "base_network_number");
        // The tool is reopened from the same Troubleshooting page.
        clickTool(tools, 3);
        main.findFragment(SubnetIdFragment.class).getView().findViewById(R.id.btn_resolve_conflicts).performClick();
        assertEquals(1, PrefsHolder.get("").prefs.getInt("base_network_number", -1));
    }

    /** A language picked on the Troubleshooting page is the app's language when the app starts again. */
    @Test
    public void thePickedLanguageIsTheAppsOnItsNextStart() {
        SignedInApp.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTool(openDiagnostics(main), 1); // "Change language"
        android.app.AlertDialog languages = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Clicks the list item at position 1 with id 1.
        languages.getListView().performItemClick(null, 1, 1); // Deutsch
        shadowOf(Looper.getMainLooper()).idle();

        // the next start: a new process, whose context comes in the system's language
        Configuration system = new Configuration(android.content.res.Resources.getSystem().getConfiguration());
        // The system configuration is English, so German afterwards can only come from the stored
        // pick.
        assertEquals("en", system.getLocales().get(0).getLanguage());
        // A new App is attached to a context in the system configuration, as happens on a fresh
        // process start.
        App again = new App();
        again.attachBaseContext(main.getApplicationContext().createConfigurationContext(system));
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
