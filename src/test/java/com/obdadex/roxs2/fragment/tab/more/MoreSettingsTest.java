/*
 * Opens the More tab's pod settings on a MainActivity connected to simulated hubs and checks what
 * each screen does to them. Before each test the screen is built and allowed to settle, and the
 * first hub's received list is cleared, so assertions see only writes caused by the test. Tests
 * reach each screen through openFromMore by its label. They then check the frames written to hubs,
 * the PrefsHolder values, LitePal rows, started activities and services, and the sticky NewOta
 * event. Vendor updates go through OldOtaDialogActivity, zip updates through NewOtaDialogActivity
 * and DfuService, and DfuGatt plays the pod side of a DFU transfer. Sticky events are cleared
 * after each test because the default EventBus is shared by every test in the process.
 */
package com.obdadex.roxs2.fragment.tab.more;

import static com.obdadex.roxs2.activity.SignedInApp.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsHolder;
import app.ui.dialog2.EnableCardioCageDialog;
import app.util3.AppPaths;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.ResetRoxsFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.ResetRoxsSelectFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateGSDRoxFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateRoxFragment;
import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.event.NewOta;
import com.obdadex.roxs2.service.DfuService;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pods.ConnectedPods;
import pods.DfuGatt;
import pods.Hub;
import pods.PodAir;

/** The More tab's pod settings reached from its menu, written to a connected hub. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
    /**
     * The first hub returned by connect. Tests set its productCode, versions and account before
     * opening a screen.
     */
    private Hub hub;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        hub = ConnectedPods.connect(1, 2)[0]; // signs in: Main sets up this user's data, the bundled firmware too
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ConnectedPods.run(1000);
        // Clears the hub's log, so index 0 in a test is the first frame that test caused.
        hub.received.clear();
    }

    @After
    public void close() {
        // A NewOta left sticky by a firmware test would otherwise still be readable in the next
        // test.
        EventBus.getDefault().removeAllStickyEvents();
        screen.destroy();
    }


    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null if none
     * matches. contentEquals compares the view's CharSequence as it is, so styled text matches
     * too.
     */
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
        // Gives the More fragment time to attach before it is looked up.
        ConnectedPods.run(500);
        MoreFragment more = find(main.getSupportFragmentManager(), MoreFragment.class);
        RecyclerView rows = more.getView().findViewById(R.id.rv_more);
        View row = null;
        // Scrolls one position at a time because RecyclerView lays out only the rows near the
        // view, so a row further down has no view until it is scrolled to. If no row carries the
        // label, row stays null and the click below throws, failing the test.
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
        // Starting values are 20 and 45. One plus step gives on 20 + 5 = 25 and off 45 + 15 = 60,
        // the values the preferences hold afterwards.
        assertEquals(20, on.getNumber());
        assertEquals(45, off.getNumber());
        on.plusButton.performClick();
        off.plusButton.performClick();
        // Done writes both settings to the hub in the order checked below, saves them and closes
        // the screen.
        root.findViewById(R.id.btn_done).performClick();
        ConnectedPods.run(500);

        // off after 60 min, sent in 15-minute units (07 04); on for 25 min, sent in seconds (C5 01 05DC)
        assertEquals("ffff0009|070400000000000000000000000000000000ff0c", hub.received.get(0));
        // The second frame written: the keep-on time, following the auto-off frame at index 0.
        assertEquals("ffff0009|c50105dc0000000000000000000000000000ff0c", hub.received.get(1));
        assertEquals(60, PrefsHolder.get("").prefs.getInt("auto_turn_off", -1));
        assertEquals(25, PrefsHolder.get("").prefs.getInt("keep_on_time", -1));
        // The screen is gone once Done has been handled.
        assertNull(find(main.getSupportFragmentManager(), TurnOnOrOffFragment.class));
    }

    @Test
    public void theCardioCageSwitchIsConfirmedThenSentToEveryHub() {
        openFromMore(R.string.more_button_enable);
        View root = find(main.getSupportFragmentManager(), EnableCardioCageFragment.class).getView();

        root.findViewById(R.id.btn_enable).performClick();
        ConnectedPods.run(300);
        // Nothing reaches the hub until the confirmation dialog is accepted.
        assertTrue(hub.received.isEmpty());
        EnableCardioCageDialog confirm = (EnableCardioCageDialog) ShadowDialog.getLatestDialog();
        confirm.enableButton.performClick();
        ConnectedPods.run(300);
        assertEquals("ffff0009|c40100000000000000000000000000000000ff0c", hub.received.get(0));

        // Disabling sends its frame at once, with no dialog clicked, and it lands at index 1 after
        // the enable frame.
        root.findViewById(R.id.btn_disable).performClick();
        ConnectedPods.run(300);
        assertEquals("ffff0009|c40000000000000000000000000000000000ff0c", hub.received.get(1));
    }

    @Test
    public void theUserManualOpensTheManualInTheViewer() {
        openFromMore(R.string.more_button_user_guide);
        View root = find(main.getSupportFragmentManager(), UserManualFragment.class).getView();
        root.findViewById(R.id.tv_download_manual).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The manual opens as an ACTION_VIEW intent on the manual's URL, for the system to hand to
        // a viewer.
        assertEquals("https://downloads.example/manuals/user_manual.pdf", opened.getDataString());
    }

    /**
     * Reads the text of the TextView with this id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the PromptDialog among the current fragments whose view holds a TextView reading
     * exactly title, or null if none. Tests check it against null to assert a prompt is shown, or
     * press its buttons through getView.
     */
    private PromptDialog prompt(String title) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PromptDialog && f.getView() != null && withText(f.getView(), title) != null) {
                return (PromptDialog) f;
            }
        }
        return null;
    }

    @Test
    public void theFirmwareSearchQueuesTheBundledImageForAnOutdatedPod() {
        hub.productCode = 11;
        PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00")).productCode = 98; // a GSD pod: not this screen's
        openFromMore(R.string.more_button_roxs_firmware);
        View search = find(main.getSupportFragmentManager(), UpdateRoxFragment.class).getView();
        // Lets the search scan for, bind and light the pods.
        ConnectedPods.run(3000);

        // the pod is counted bound in its group and lit in the group's colour (red for 11 and 13)
        assertEquals(main.getString(R.string.debug_info_found_rox, 0, 1), text(search, R.id.tv_ox_1113_conn));
        // No pod of product 15 is present, so that group counts none.
        assertEquals(main.getString(R.string.debug_info_found_rox, 0, 0), text(search, R.id.tv_ox_15_conn));
        assertTrue(hub.received.stream().anyMatch(w -> w.startsWith("ffff0006|") && w.contains("ff0000")));
        // The GSD pod is left unconnected by this screen.
        assertFalse(PodAir.get().isConnected("C0:FF:EE:00:02:00"));
        // the signal threshold starts at the stored one and a step up is kept for the search
        ((AddSubtractViewDialog) search.findViewById(R.id.adv_rssi)).plusButton.performClick();
        // One step up from the stored threshold is saved at once, giving -90.
        assertEquals(-90, PrefsHolder.get("").prefs.getInt("rssi_threshold", 0));
        assertEquals("0", text(search, R.id.tv_ignored_rox));

        // The product-15 group has no pods, so tapping it opens no device list.
        search.findViewById(R.id.cl_rox15).performClick();
        ConnectedPods.run(500);
        assertNull(find(main.getSupportFragmentManager(), OtaFragment.class));
        search.findViewById(R.id.cl_rox11_13).performClick();
        ConnectedPods.run(3000);

        // the device list reads the pod (1.2.3) against the bundled list (1025005) and offers the update
        View list = find(main.getSupportFragmentManager(), OtaFragment.class).getView();
        // The one outdated product-11 pod is counted.
        assertEquals("1", text(list, R.id.tv_count));
        hub.received.clear();
        prompt(main.getString(R.string.mp3_update_tip)).getView().findViewById(R.id.btn_positive).performClick();
        ConnectedPods.run(300);

        // The first frame after OK goes to the pod before the update screen starts.
        assertEquals("ffff000c|0701", hub.received.get(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OldOtaDialogActivity.class.getName(), started.getComponent().getClassName());
        // The pending update is posted as a sticky NewOta event. It carries the pod's MAC, the
        // bundled image file and both versions encoded as major × 1000000 + minor × 1000 + patch,
        // so 1.2.3 is 1002003 and 1.25.5 is 1025005.
        NewOta next = EventBus.getDefault().getStickyEvent(NewOta.class);
        assertEquals(hub.mac, next.getMac());
        assertEquals(new File(AppPaths.getFirmwareDir(), "rox11_13/1025005.bin"), next.getOtaFile());
        assertEquals(1002003, next.getProductRoxsItem().FWVer);
        assertEquals(1025005, next.getProductRoxsItem().otaFileVer);
    }

    @Test
    public void aVendorUpdateRunsTheImageOnThePodAndSavesEachPodsResult() throws Exception {
        hub.productCode = 11;
        Hub second = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        second.productCode = 11;
        // the debug switch: every update after the first sends an image whose MD5 fails
        PrefsHolder.get("").prefs.edit().putBoolean("force_ota_failure", true).commit();
        ActivityController<OldOtaDialogActivity> update = updateFromFirmwareList(R.id.cl_rox11_13, OldOtaDialogActivity.class);
        // Gives both pods time to take or reject their image.
        ConnectedPods.run(8000);

        // the first pod took the bundled image and restarted on it; the second one's image failed its MD5
        File image = new File(AppPaths.getFirmwareDir(), "rox11_13/1025005.bin");
        // The pod holds exactly the bundled file's bytes under its file name.
        assertArrayEquals(Files.readAllBytes(image.toPath()), hub.files.get("1025005.bin"));
        assertEquals("1.25.5", hub.fwVersion);
        assertEquals(0, second.files.size());
        // One OTAResult row is saved per pod MAC. The successful one records result 1 with the old
        // and new firmware versions and the hardware version; the failed one records 0.
        OTAResult done = LitePal.where("mac=?", hub.mac).findFirst(OTAResult.class);
        assertEquals(1, done.result);
        assertEquals("1.2.3", done.fw_ver_old);
        assertEquals("1.25.5", done.fw_ver_new);
        assertEquals("H1.0", done.hw_ver);
        assertEquals(0, LitePal.where("mac=?", second.mac).findFirst(OTAResult.class).result);
        // the device list reads the restarted pod again, on its new version
        RecyclerView list = find(main.getSupportFragmentManager(), OtaFragment.class).getView().findViewById(R.id.rv_roxs);
        // The restarted pod's row now holds 1025005, that is 1.25.5.
        assertTrue(((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream()
                .anyMatch(o -> hub.mac.equals(((ProductRoxsItem) o).mac) && ((ProductRoxsItem) o).FWVer == 1025005));
        // Destroyed here because the cleanup after each test destroys only the main screen.
        update.destroy();
    }

    @Test
    public void theGsdSearchGroupsGsdPodsWithTheElevensAndGivesEachItsOwnImage() {
        hub.productCode = 11;
        Hub gsd = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        gsd.productCode = 98;
        // This label opens the GSD search screen and not the ordinary firmware search.
        openFromMore(R.string.more_configuration_app);
        View search = find(main.getSupportFragmentManager(), UpdateGSDRoxFragment.class).getView();
        ConnectedPods.run(3000);

        // The GSD pod is counted together with the product-11 pod, giving two in the 11/13 group.
        assertEquals(main.getString(R.string.rox_update_version_rox11_13, 0, 2), text(search, R.id.tv_rox11_13_conn));
        assertEquals(View.GONE, search.findViewById(R.id.cl_rox15).getVisibility());
        // The GSD pod is lit as well, unlike on the ordinary firmware screen.
        assertTrue(gsd.received.stream().anyMatch(w -> w.startsWith("ffff0006|") && w.contains("ff0000")));
        search.findViewById(R.id.cl_rox11_13).performClick();
        ConnectedPods.run(3000);

        RecyclerView list = find(main.getSupportFragmentManager(), OtaFragment.class).getView().findViewById(R.id.rv_roxs);
        List<?> read = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals(2, read.size());
        for (Object o : read) {
            ProductRoxsItem pod = (ProductRoxsItem) o;
            // Each pod's image path depends on its type: the GSD pod's comes from the gsd folder,
            // the product-11 pod's from rox11_13.
            String image = pod.mac.equals(gsd.mac) ? "gsd/1025005.bin" : "rox11_13/1025005.bin";
            assertEquals(new File(AppPaths.getFirmwareDir(), image).getPath(), pod.otaFilePath);
        }
        prompt(main.getString(R.string.mp3_update_tip)).getView().findViewById(R.id.btn_positive).performClick();
        ConnectedPods.run(300);
        assertEquals(OldOtaDialogActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A single NewOta event covers both pods, with a sum of 2.
        assertEquals(2, EventBus.getDefault().getStickyEvent(NewOta.class).getSum());
    }

    /**
     * More → reset configuration → the first card: returns the view of the reset screen that card
     * opens.
     */
    private View openDfuReset() {
        openFromMore(R.string.more_button_rox_rst_config);
        find(main.getSupportFragmentManager(), ResetRoxsSelectFragment.class).getView().findViewById(R.id.card1).performClick();
        ConnectedPods.run(500);
        return find(main.getSupportFragmentManager(), ResetRoxsFragment.class).getView();
    }

    @Test
    public void theDfuResetFlashesTheLatestImageOntoThePodInItsUpdateMode() throws Exception {
        hub.productCode = 15;
        View reset = openDfuReset();
        assertEquals(main.getString(R.string.reset_roxs_title_option), text(reset, R.id.tv_title));
        // Waits until the screen has moved on to its first instruction message.
        ConnectedPods.run(7000);
        assertEquals(main.getString(R.string.reset_roxs_message_1), text(reset, R.id.tv_message));

        Hub dfu = hub.enterDfu(); // the user holds the pod's button: it restarts in its update mode
        Hub other = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00")).enterDfu();
        ConnectedPods.run(2000);

        assertEquals(main.getString(R.string.reset_roxs_title_0), text(reset, R.id.tv_title));
        assertEquals(main.getString(R.string.ota_stage_1_updating), text(reset, R.id.tv_text));
        // One pod is being flashed out of one.
        assertEquals("1 of 1", text(reset, R.id.tv_progress_number));
        // The DFU service was started by the main screen, with the pod's DFU address and the
        // product-15 zip.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(dfu.mac, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(new File(AppPaths.getFirmwareDir(), "rox15/1025005.zip").getPath(),
                service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // one pod a screen: a second one in its update mode is let go
        assertFalse(PodAir.get().isConnected(other.mac));
        // Done stays disabled until the flash has finished.
        assertFalse(reset.findViewById(R.id.btn_all_done).isEnabled());

        DfuGatt.serve(dfu);
        // DfuGatt answers as the pod while the service intent runs, until the Done button becomes
        // enabled.
        DfuGatt.run(service, () -> reset.findViewById(R.id.btn_all_done).isEnabled());
        assertEquals(main.getString(R.string.reset_roxs_title_done), text(reset, R.id.tv_title));
        assertEquals("100%", text(reset, R.id.tv_progress_percent));
        ConnectedPods.run(1000); // the pod boots the new image
        // The same hub object reports the new version after rebooting.
        assertEquals("1.25.5", hub.fwVersion);
        // the title bar's back arrow asks before leaving
        ((CustomNavigatorBar) reset.findViewById(R.id.nb)).getLeftImageView().performClick();
        ConnectedPods.run(300);
        assertTrue(prompt(main.getString(R.string.reset_roxs_quit_message)) != null);
    }

    @Test
    public void aDfuResetEndingWhileTheAppIsInTheBackgroundStillOffersItsDoneButton() throws Exception {
        hub.productCode = 15;
        View reset = openDfuReset();
        ConnectedPods.run(7000);
        Hub dfu = hub.enterDfu();
        ConnectedPods.run(2000);
        Intent service = shadowOf(main).getNextStartedService();
        // The reset view captured before stopping is still the one checked once the app returns.
        screen.pause().stop(); // the user switches to another app while the pod takes the image

        DfuGatt.serve(dfu);
        DfuGatt.run(service, () -> reset.findViewById(R.id.btn_all_done).isEnabled());
        screen.restart().resume(); // back in the app
        // Done is enabled even though the flash finished while the screen was stopped.
        assertTrue(reset.findViewById(R.id.btn_all_done).isEnabled());
    }

    @Test
    public void aPodWithoutAnImageIsNotReset() {
        hub.productCode = 11; // the bundled list has no update-mode image for it
        View reset = openDfuReset();
        hub.enterDfu();
        ConnectedPods.run(2000);

        // Only a prompt appears: no DFU service starts and the title stays on the first step.
        assertTrue(prompt(main.getString(R.string.reset_roxs_unsupported_device)) != null);
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals(main.getString(R.string.reset_roxs_title_option), text(reset, R.id.tv_title));
    }

    /** More → firmware → the pod type's update button → the prompt's OK: the update screen the app opens. */
    private <T extends Activity> ActivityController<T> updateFromFirmwareList(int typeButton, Class<T> screen) {
        openFromMore(R.string.more_button_roxs_firmware);
        ConnectedPods.run(3000);
        find(main.getSupportFragmentManager(), UpdateRoxFragment.class).getView().findViewById(typeButton).performClick();
        ConnectedPods.run(3000);
        prompt(main.getString(R.string.mp3_update_tip)).getView().findViewById(R.id.btn_positive).performClick();
        ConnectedPods.run(300);
        // Robolectric only records the started intent, so the activity is built from it here.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void aZipUpdateRunsThroughNordicDfuAndThePodComesBackOnTheNewVersion() throws Exception {
        hub.productCode = 16;
        ActivityController<NewOtaDialogActivity> update = updateFromFirmwareList(R.id.cl_rox16, NewOtaDialogActivity.class);
        ConnectedPods.run(3000);

        // C001 sent the hub into its update mode; the app found it there and handed the zip to the DFU service
        Hub dfu = PodAir.get().hub("C0:FF:EE:00:AB:AA");
        // This service was started by the update screen, not by the main screen.
        Intent service = shadowOf(update.get()).getNextStartedService();
        assertEquals(new File(AppPaths.getFirmwareDir(), "rox16_17/1025005.zip").getPath(),
                service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        DfuGatt.serve(dfu);
        DfuGatt.run(service, () -> LitePal.findFirst(OTAResult.class) != null);

        OTAResult result = LitePal.findFirst(OTAResult.class);
        assertEquals(1, result.result);
        assertEquals("1.2.3", result.fw_ver_old);
        assertEquals("1.25.5", result.fw_ver_new);
        // Time for the pod to restart and for the device list to read it again.
        ConnectedPods.run(5000);
        // the pod restarted on the new image and the device list read it again
        RecyclerView list = find(main.getSupportFragmentManager(), OtaFragment.class).getView().findViewById(R.id.rv_roxs);
        ProductRoxsItem reread = (ProductRoxsItem) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        assertEquals(1025005, reread.FWVer);
        update.destroy();
    }

    @Test
    public void aZipUpdateRunningWhileTheAppIsInTheBackgroundStillSavesItsResult() throws Exception {
        hub.productCode = 16;
        ActivityController<NewOtaDialogActivity> update = updateFromFirmwareList(R.id.cl_rox16, NewOtaDialogActivity.class);
        ConnectedPods.run(3000);
        Intent service = shadowOf(update.get()).getNextStartedService();
        update.pause().stop(); // the user switches to another app while the pod takes the image

        DfuGatt.serve(PodAir.get().hub("C0:FF:EE:00:AB:AA"));
        // The transfer runs to the end while the update screen is stopped, and its result is still
        // saved.
        DfuGatt.run(service, () -> LitePal.findFirst(OTAResult.class) != null);
        OTAResult result = LitePal.findFirst(OTAResult.class);
        assertEquals(1, result.result);
        assertEquals("1.25.5", result.fw_ver_new);
        update.restart().resume(); // back in the app
        update.destroy();
    }

    @Test
    public void twoPodsComingBackTogetherAreEachReadIntoTheirOwnRow() {
        hub.productCode = 16;
        Hub second = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        Hub third = PodAir.get().addHub(new Hub("C0:FF:EE:00:03:00"));
        // The expected readings follow major × 1000000 + minor × 1000 + patch: 1.3.0 → 1003000 and
        // 1.4.0 → 1004000.
        second.fwVersion = "1.3.0";
        third.fwVersion = "1.4.0";
        for (Hub pod : new Hub[]{second, third}) {
            pod.productCode = 16;
            // Both extra pods share the first hub's accountUid.
            pod.accountUid = hub.accountUid;
        }
        openFromMore(R.string.more_button_roxs_firmware);
        ConnectedPods.run(3000);
        find(main.getSupportFragmentManager(), UpdateRoxFragment.class).getView().findViewById(R.id.cl_rox16).performClick();
        ConnectedPods.run(3000);
        // two pods are switched off and on again: the list reads them again as they come back
        second.powerOff();
        third.powerOff();
        ConnectedPods.run(2000);
        second.powerOn();
        third.powerOn();
        ConnectedPods.run(5000);

        RecyclerView list = find(main.getSupportFragmentManager(), OtaFragment.class).getView().findViewById(R.id.rv_roxs);
        java.util.Map<String, Integer> versions = new java.util.HashMap<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            versions.put(((ProductRoxsItem) row).mac, ((ProductRoxsItem) row).FWVer);
        }
        assertEquals(Integer.valueOf(1003000), versions.get(second.mac));
        assertEquals(Integer.valueOf(1004000), versions.get(third.mac));
        // The re-read version is saved to LitePal as well as shown in the list.
        assertEquals(1003000, LitePal.where("mac=?", second.mac).findFirst(ProductRoxsItem.class).FWVer);
    }

    @Test
    public void theBootloaderGoesFirstAndAnImageWhoseMd5DiffersIsNotOffered() throws Exception {
        hub.productCode = 16;
        hub.blVersion = "1.1.0"; // older than the bundled bootloader (1002000)
        Hub second = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        second.productCode = 16;
        second.accountUid = hub.accountUid;
        // the bundled firmware is damaged after the copy: its MD5 no longer matches the list's
        Files.write(new File(AppPaths.getFirmwareDir(), "rox16_17/1025005.zip").toPath(), "damaged".getBytes());
        openFromMore(R.string.more_button_roxs_firmware);
        ConnectedPods.run(3000);
        find(main.getSupportFragmentManager(), UpdateRoxFragment.class).getView().findViewById(R.id.cl_rox16).performClick();
        ConnectedPods.run(3000);

        RecyclerView list = find(main.getSupportFragmentManager(), OtaFragment.class).getView().findViewById(R.id.rv_roxs);
        List<?> read = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Both pods are listed even though one of them has no usable image.
        assertEquals(2, read.size());
        for (Object o : read) {
            ProductRoxsItem pod = (ProductRoxsItem) o;
            if (pod.mac.equals(hub.mac)) {
                // The first hub is offered the bootloader zip, because its bootloader is older
                // than the bundled one.
                assertEquals(new File(AppPaths.getFirmwareDir(), "rox16_17_bl/1002000.zip").getPath(), pod.otaFilePath);
            } else {
                // The second pod's only image is the damaged zip, so it is marked not updatable.
                assertFalse(pod.updatable);
            }
        }
        // the second pod's update icon only says there is nothing to update
        prompt(main.getString(R.string.mp3_update_tip)).getView().findViewById(R.id.btn_negative).performClick();
        // Declining the prompt leaves the list open for a tap on a single row.
        ConnectedPods.run(300);
        // Finds the second pod's row by its MAC and taps its update icon.
        list.findViewHolderForAdapterPosition(read.indexOf(read.stream()
                .filter(o -> !((ProductRoxsItem) o).mac.equals(hub.mac)).findFirst().get()))
                .itemView.findViewById(R.id.iv_update).performClick();
        ConnectedPods.run(300);
        assertTrue(prompt(main.getString(R.string.no_update)) != null);
        // Drains every recorded start and checks that none of them is an OTA update screen.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().contains("OtaDialogActivity"));
        }
    }
}
