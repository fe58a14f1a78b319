package com.obdadex.roxs2.fragment.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiUrls;
import app.listeners.MultiEventRouter;
import app.listeners2.ActionClickListener;
import app.stats.PagePathItem;
import app.stats.PageTimeLogger;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.dev.PagePathActivity;
import com.obdadex.roxs2.activity.dev.UIActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment;
import com.obdadex.roxs2.fragment.tab.more.MoreFragment;
import com.obdadex.roxs2.model.DeviceFounded;
import com.obdadex.roxs2.model.db.LedNode;
import com.obdadex.roxs2.model.db.LedSequence;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.setup.SetupBlinkingView;
import com.obdadex.roxs2.view.setup.SetupSoundView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;

import floatview.FloatView;
import floatview.FloatViewManager;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;
import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;

/** The developer tools of a signed-in user's main screen with one connected hub, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsTest {
    private static final String GREEN = "00ff00";
    private static final String BLUE = "0000ff";
    private static BackendServer backend;
    private Hub hub;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SignedInApp.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void openMainScreen() {
        SignedInApp.signIn();
        hub = ConnectedPods.connect(1, 1)[0];
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ConnectedPods.run(1000);
        hub.received.clear();
    }

    @After
    public void close() {
        if (screen != null) {
            screen.destroy();
        }
    }

    @Test
    public void devModeSwitchesAndPacketIntervalAreSavedAndShownAgain() {
        View root = openDevMode().getView();
        assertEquals(ApiUrls.baseUrl, text(root, R.id.tv_server));
        int[] switches = {R.id.switch_ota_radicalness, R.id.switch_enable_debug_params, R.id.switch_roxs_more_info,
                R.id.switch_force_update_to_stable_fw, R.id.switch_force_ota_failure, R.id.switch_show_network_request};
        String[] keys = {"ota_radicalness", "switch_enable_debug_params", "view_roxs_more_info",
                "force_update_to_stable_fw", "force_ota_failure", "show_network_request"};
        for (int id : switches) {
            root.findViewById(id).performClick();
        }
        for (String key : keys) {
            assertTrue(key, prefs().getBoolean(key, false));
        }
        // the interval is saved when the page closes, and only a number is saved
        ((TextView) root.findViewById(R.id.et_ota_packet_interval)).setText("25");
        assertEquals(10, prefs().getInt("ota_packet_interval", 10));
        ((DevModeFragment) top()).pop();
        ConnectedPods.run(500);
        assertEquals(25, prefs().getInt("ota_packet_interval", 10));

        root = openDevMode().getView();
        for (int id : switches) {
            assertTrue(((Switch) root.findViewById(id)).isChecked());
        }
        assertEquals("25", text(root, R.id.et_ota_packet_interval));
        root.findViewById(R.id.switch_force_ota_failure).performClick();
        ((TextView) root.findViewById(R.id.et_ota_packet_interval)).setText("fast");
        ((DevModeFragment) top()).pop();
        ConnectedPods.run(500);
        assertFalse(prefs().getBoolean("force_ota_failure", true));
        assertEquals(25, prefs().getInt("ota_packet_interval", 10));
    }

    @Test
    public void devModeDeletesTheAccountOfAValidEmailOnly() throws Exception {
        JsonObject other = new JsonObject();
        other.addProperty("nickname", "other");
        other.addProperty("email", "other@example.com");
        other.addProperty("password", "secret1");
        other.addProperty("code", backend.store.newCaptcha("dev", 4));
        backend.store.verifyCaptcha("dev", other.get("code").getAsString());
        backend.store.register("dev", other);
        View root = openDevMode().getView();

        ((TextView) root.findViewById(R.id.et_delete_account)).setText("other@example");
        root.findViewById(R.id.btn_delete_account_confirm).performClick();
        ConnectedPods.run(300);
        assertEquals("请输入正确的邮箱. ", ShadowToast.getTextOfLatestToast());
        assertEquals("other", backend.store.login("other@example.com", "secret1").nickname);

        ((TextView) root.findViewById(R.id.et_delete_account)).setText("other@example.com");
        root.findViewById(R.id.btn_delete_account_confirm).performClick();
        SignedInApp.await(() -> "已删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        try {
            backend.store.login("other@example.com", "secret1");
            throw new AssertionError("the account is still there");
        } catch (RuntimeException expected) {
            // deleted
        }
    }

    @Test
    public void ledTestWritesThePickedColourToTheClickedLed() {
        openTool(7);
        View root = top().getView();
        // the page starts the first hub's LED test
        assertEquals("ffff000c|0001", hub.received.get(0));
        hub.received.clear();

        pick(root, 1 / 3f, false);
        assertEquals("00FF00", text(root, R.id.tv_current_color));
        clickLed(root, 0);
        assertEquals("1", text(root, R.id.tv_current));
        assertEquals(List.of(led(GREEN, 1)), hub.received);

        // dragging recolours the clicked LED; only the colour where the finger lifts is written
        hub.received.clear();
        pick(root, 2 / 3f, true);
        assertEquals(List.of(led(BLUE, 1)), hub.received);

        // a second click with the same colour turns the LED off
        hub.received.clear();
        clickLed(root, 0);
        assertEquals(List.of(led("000000", 1)), hub.received);
        assertEquals("", text(root, R.id.tv_current));

        // leaving resets the LEDs and ends the hub's LED test
        hub.received.clear();
        root.findViewById(R.id.btn_back).performClick();
        ConnectedPods.run(500);
        assertEquals(List.of(led(BLUE, 255), "ffff000c|0000"), hub.received);
        assertTrue(top() instanceof DiagnosticsFragment);
    }

    @Test
    public void ledTestWithoutAHubAsksForOneAndLeaves() {
        App.instance.hostRoxsList.clear();
        openTool(7);
        PromptDialog prompt = (PromptDialog) top().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PromptDialog && main.getString(R.string.please_connect_roxs)
                        .contentEquals(((TextView) f.getView().findViewById(R.id.tv_title)).getText()))
                .findFirst().get();
        assertFalse(prompt.isCancelable());
        prompt.getView().findViewById(R.id.btn_positive).performClick();
        ConnectedPods.run(500);
        assertTrue(top() instanceof DiagnosticsFragment);
    }

    @Test
    public void linkedLedsAreWrittenByColumnThenRowAndSavedAsAPreset() {
        openTool(7);
        View root = top().getView();
        pick(root, 1 / 3f, false);
        clickLed(root, 1);  // index 7: column 0, row 1
        clickLed(root, 10); // index 2: column 1, row 0
        clickLed(root, 0);  // index 1: column 0, row 0
        root.findViewById(R.id.s_is_link).performClick();
        hub.received.clear();
        pick(root, 2 / 3f, false);
        // columns from the last, rows from the first
        assertEquals(List.of(led(BLUE, 2), led(BLUE, 1), led(BLUE, 7)), hub.received);

        root.findViewById(R.id.imgb_save_led_presets).performClick();
        assertEquals(1, LitePal.count(LedSequence.class));
        long id = LitePal.findFirst(LedSequence.class).id;
        assertEquals(3, LitePal.where("sequence_id = ?", String.valueOf(id)).count(LedNode.class));

        // the presets page shows the saved sequence's 60 LEDs; apply sends it again after a reset
        root.findViewById(R.id.imgb_load_led_presets).performClick();
        ConnectedPods.run(500);
        View presets = top().getView();
        RecyclerView rows = presets.findViewById(R.id.rv_led_sequence);
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView nodes = rows.getChildAt(0).findViewById(R.id.rv_led_node);
        assertEquals(60, nodes.getAdapter().getItemCount());
        hub.received.clear();
        rows.getChildAt(0).findViewById(R.id.btn_apply_preset).performClick();
        ConnectedPods.run(500);
        assertTrue(top() instanceof LedTestFragment);
        assertEquals(List.of(led(BLUE, 255), led(BLUE, 2), led(BLUE, 1), led(BLUE, 7)), hub.received);

        root.findViewById(R.id.imgb_load_led_presets).performClick();
        ConnectedPods.run(500);
        rows = top().getView().findViewById(R.id.rv_led_sequence);
        rows.getChildAt(0).findViewById(R.id.btn_delete_preset).performClick();
        ConnectedPods.run(300);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, LitePal.count(LedSequence.class));
    }

    @Test
    public void swipedMp3RowDeletesItsFileOnThePod() {
        hub.files.put("001music.mp3", new byte[]{1});
        main.findFragment(MainFragment.class).start(Mp3ControlFragment.newInstance(hub.mac));
        ConnectedPods.run(500);
        ListView list = top().getView().findViewById(R.id.lv_mp3);
        int count = list.getAdapter().getCount();
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        float y = row.getHeight() / 2f;
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
        touch(row, MotionEvent.ACTION_MOVE, row.getWidth() - 60, y);
        touch(row, MotionEvent.ACTION_MOVE, row.getWidth() - 200, y);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() - 200, y);
        assertSame(row, SwipeMenuLayout.getViewCache());
        assertEquals(row.findViewById(R.id.mDelete).getWidth(), row.getScrollX());

        row.findViewById(R.id.mDelete).performClick();
        ConnectedPods.run(500);
        assertNull(SwipeMenuLayout.getViewCache());
        assertEquals(0, row.getScrollX());
        assertFalse(hub.files.containsKey("001music.mp3"));
        assertEquals("Delete success", ShadowToast.getTextOfLatestToast());
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals("2", text(list.getChildAt(0), R.id.mIndex));
    }

    @Test
    public void floatViewShowsOverMainUntilMainCloses() {
        main.addFloatView();
        ConnectedPods.run(100);
        FloatView view = FloatViewManager.getInstance().floatView;
        ViewGroup content = main.findViewById(android.R.id.content);
        assertSame(content, view.getParent());
        assertTrue(view.isShown());

        // its listener does nothing on a click: Main stays as it was
        ISupportFragment before = main.getTopFragment();
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        ConnectedPods.run(300);
        assertSame(before, main.getTopFragment());
        assertNull(shadowOf(main).getNextStartedActivity());

        screen.destroy();
        screen = null;
        ConnectedPods.run(100);
        assertNull(FloatViewManager.getInstance().floatView);
        assertEquals(-1, content.indexOfChild(view));
    }

    @Test
    public void pagePathListsThePagesVisited() {
        openTool(6);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PagePathActivity.class.getName(), intent.getComponent().getClassName());
        PagePathActivity paths = Robolectric.buildActivity(PagePathActivity.class, intent).setup().get();
        RecyclerView rows = paths.findViewById(R.id.rv_page_path);
        List<PagePathItem> visited = PageTimeLogger.pageTimeRecords;
        assertTrue(visited.size() > 0);
        assertEquals(visited.size(), rows.getAdapter().getItemCount());
        PagePathItem first = visited.get(0);
        assertEquals("1.  " + first.pageName + " / " + first.parentName + "  (" + first.pageTime + "ms)",
                text(rows.getChildAt(0), R.id.tv_page_path));
    }

    @Test
    public void deviceWatchLogsTheEnteredPodsSightingsAtMostOncePerSecond() throws Exception {
        MoreFragment.openTroubleShooting(more());
        ConnectedPods.run(500);
        DiagnosticsFragment diagnostics = (DiagnosticsFragment) top();
        RecyclerView grid = diagnostics.getView().findViewById(R.id.rvTools);
        // the hidden grid's "scan devices", through the grid's own click listener
        new MultiEventRouter(23, diagnostics).onItemClick((BaseQuickAdapter) grid.getAdapter(), grid, 1);
        ConnectedPods.run(500);
        View root = top().getView();
        TextView start = ((CustomNavigatorBar) root.findViewById(R.id.device_founded_page_nav_bar)).getRightText();
        ((TextView) root.findViewById(R.id.et_mac_address1)).setText("c0:ff:ee:00:09");
        start.performClick();
        assertEquals("请输入正确的 mac 地址", ShadowToast.getTextOfLatestToast());

        Hub other = PodAir.get().addHub(new Hub("C0:FF:EE:00:09:00"));
        ((TextView) root.findViewById(R.id.et_mac_address1)).setText(other.mac.toLowerCase());
        start.performClick();
        // the scan hears the pod every second of looper time; sightings are stamped with the wall clock
        ConnectedPods.run(2000);
        Thread.sleep(1100);
        ConnectedPods.run(1000);
        List<DeviceFounded> seen = ((BaseQuickAdapter<DeviceFounded, ?>) ((RecyclerView) root.findViewById(R.id.rv_mac_address)).getAdapter()).getData();
        assertTrue(seen.size() >= 2);
        for (int i = 0; i < seen.size(); i++) {
            assertEquals(other.mac, seen.get(i).mac);
            assertTrue(i == 0 || seen.get(i).timestamp - seen.get(i - 1).timestamp > 1000);
        }
        assertEquals("扫描结果：" + seen.size() + "条数据，1个ROX", text(root, R.id.tv_scan_result));

        root.findViewById(R.id.btn_clear_data).performLongClick();
        assertEquals("扫描结果：0条数据，0个ROX", text(root, R.id.tv_scan_result));
        assertTrue(start.isEnabled());
    }

    /** Nothing in the app opens this gallery: it is started by an intent, as the host would. */
    @Test
    public void uiActivityShowsTheSampleSettings() {
        UIActivity ui = Robolectric.buildActivity(UIActivity.class, new Intent(main, UIActivity.class)).setup().get();
        assertEquals(ui.getString(R.string.label_sensitivity_10), ((SetupTapSensitivityView) ui.findViewById(R.id.mSetupTapSensitivityView)).summaryButton.getText().toString());
        assertEquals("Slow", ((SetupBlinkingView) ui.findViewById(R.id.mSetupBlinkingView)).summaryButton.getText().toString());
        assertEquals("Whistle", ((SetupSoundView) ui.findViewById(R.id.mSetupSoundView)).summaryButton.getText().toString());
    }

    private android.content.SharedPreferences prefs() {
        return app.prefs.PrefsHolder.get("").prefs;
    }

    private SupportFragment top() {
        return (SupportFragment) main.getTopFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The LED write for one LED: C8, the colour, 00, the LED index. */
    private static String led(String colour, int index) {
        return String.format("ffff0009|c8%s00%02x", colour, index);
    }

    private MoreFragment more() {
        ((BottomBar) main.findViewById(R.id.bottom_bar)).setCurrentItem(MainFragment.MORE);
        ConnectedPods.run(500);
        return main.findFragment(MainFragment.class).findChildFragment(MoreFragment.class);
    }

    /** Five quick taps on the More tab's title. */
    private DevModeFragment openDevMode() {
        View title = more().getView().findViewById(R.id.tv_title);
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        ConnectedPods.run(500);
        return (DevModeFragment) top();
    }

    /** A tool of the trouble-shooting list, by its action, through the list's own click listener. */
    private void openTool(int action) {
        MoreFragment.openTroubleShooting(more());
        ConnectedPods.run(500);
        ListView tools = top().getView().findViewById(R.id.lvDevTool);
        new ActionClickListener((DiagnosticsFragment.ToolsAdapter) tools.getAdapter(), action, 0).onClick(tools);
        ConnectedPods.run(500);
    }

    /** Touches the colour picker at this share of its width (the hue) on its full-colour edge; drag moves there from the left. */
    private static void pick(View root, float share, boolean drag) {
        View picker = root.findViewById(R.id.color_picker_view);
        float x = share * (picker.getWidth() - 1);
        float y = picker.getHeight() - 1;
        touch(picker, MotionEvent.ACTION_DOWN, drag ? 0 : x, y);
        if (drag) {
            touch(picker, MotionEvent.ACTION_MOVE, x / 2, y);
            touch(picker, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(picker, MotionEvent.ACTION_UP, x, y);
        ConnectedPods.run(200);
    }

    private static void clickLed(View root, int position) {
        RecyclerView grid = root.findViewById(R.id.rv_led_items);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ConnectedPods.run(200);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
