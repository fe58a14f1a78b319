/*
 * Runs an older over-the-air firmware update for one BLE device, identified by MAC, as a
 * dialog-style screen that shows progress. A sticky NewOta event supplies the MAC and firmware
 * file. The screen then sends a start command and an LED packet and subscribes to notifications on
 * the vendorChar5/vendorChar6 pair. From then on, device notifications drive each step: a write
 * command, then the file name and size, then the MD5, then streaming through OtaManager with
 * progress ticks. The flow ends in a saved success or failure record and a posted OtaFinish or
 * OtaError event. Back and quit ask for confirmation first, and the static methods forward outside
 * callers to the private steps.
 */
package com.obdadex.roxs2.activity.ota;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.recycler.RecyclerUtils;

import app.support.ObjectWrapper;


import app.ble.BleUuids;
import app.ble.OtaManager;

import app.mivoro.LedModePacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.event.NewOta;
import com.obdadex.roxs2.model.event.OtaAllFinish;
import com.obdadex.roxs2.model.event.OtaError;
import com.obdadex.roxs2.model.event.OtaFinish;
import com.obdadex.roxs2.model.game.OTAEvent;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.io.File;

import org.litepal.LitePal;

import app.prefs.PrefsHolder;
import signal.SignalParser;
import app.md5.Md5Util;
import app.json.JsonParser;
import logging.CodeLogger;
import app.hex.HexUtils;
import app.views.ViewHelper;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleNotifyResponse;
import app.util3.RoxsUtils;
import app.util3.AppConstants;

public class OldOtaDialogActivity extends BaseBleActivity {

    private ProgressBar mPb;
    private TextView mTvProgressPercent;
    private TextView mTvProgressNumber;
    private TextView mTvQuit;

    /**
     * Estimated number of 16-byte packets in the file; it is the divisor for the percentage shown
     * in onOtaTick.
     */
    private float mTotalityPacket;
    /**
     * Starts true; once it turns false it stays false for this activity instance, so later
     * startOta calls send the wrapped wrong payload.
     */
    private boolean isNormalOta = true;
    private String mCurrentMac;
    private File mOtaFile;
    /**
     * Packet counter for progress, reset to 3 by each NewOta and incremented on every OTA tick.
     */
    private long mCurrentPacket;

    // ==================== Base Setup ====================

    @Override
    public void initPre() {
        // Keeps the display on for the whole transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_old_ota_dialog;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mPb = findViewById(R.id.pb_ota);
        mTvProgressPercent = findViewById(R.id.tv_progress_percents);
        mTvProgressNumber = findViewById(R.id.tv_progress_number);
        ViewHelper.applyStyle(mTvQuit = findViewById(R.id.tv_quit_ota));
    }

    @Override
    public void setListener() {
        mTvQuit.setOnClickListener(v -> onQuitButtonClick(v));
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        // Unsubscribes OTA notifications and sends the disconnect command before leaving the event
        // bus, so leaving the screen also stops the device session.
        unnotify();
        EventBus.getDefault().unregister(this);
    }

    // ==================== Event Handlers ====================

    @Subscribe(sticky = true)
    public void onNewOta(NewOta o) {
        Logger3.log("onNewOta() called with: event = [" + o + "]: ");

        // Counting starts at 3, so the percentage continues from the 2 and 3 counts shown during
        // the file-info and MD5 steps.
        mCurrentPacket = 3;
        mCurrentMac = o.getMac();
        mOtaFile = o.getOtaFile();
        // Integer division before the cast: a 1000-byte file gives 62 packets, not 62.5.
        mTotalityPacket = (float) (mOtaFile.length() / 16);

        // The event's index is zero-based; current 0 with sum 3 shows "1 of 3".
        int current = o.getCurrent() + 1;
        int sum = o.getSum();
        String numberText = String.format("%d of %d", current, sum);
        mTvProgressNumber.setText(numberText);

        // The replies to both the start command and the LED packet are ignored.
        mWriter.sendStartCommand(mCurrentMac,
                code -> { });
        mWriter.sendPacket(
                mCurrentMac,
                new LedModePacket("321100", 0x10, 60),
                code -> { });

        // Subscribing last means every later step is triggered by the device's notifications.
        otaNotify();
    }

    @Subscribe
    public void onOtaAllFinish(OtaAllFinish finish) {
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        popupTips();
    }

    // ==================== Tips / Quit / Dismiss ====================

    private void popupTips() {
        // The theme is applied before the dialog is built so the dialog picks it up.
        setTheme(R.style.Theme_OldOtaDialog);

        PromptDialog.Builder b = new PromptDialog.Builder(this);
        b.setMessage2(getString(R.string.cancel_upgrade_content));
        b.setButtonColor(1);

        PromptDialog dialog = (PromptDialog) b.build();
        // Not cancelable, so only the two buttons can close the prompt.
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                getString(R.string.confirm_button),
                new ConfirmClickListener(dialog));
        dialog.setNegativeButton(
                getString(R.string.cancel_button),
                new PromptDismissClickListener(dialog));
        dialog.show(getSupportFragmentManager());
    }

    private void onQuitButtonClick(View v) {
        popupTips();
    }

    private class ConfirmClickListener implements View.OnClickListener {
        private PromptDialog dialog;

        private ConfirmClickListener(PromptDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Quitting first sets the result and finishes the activity; dismissAllowingStateLoss
            // then closes the dialog without failing if state was already saved.
            quit();
            dialog.dismissAllowingStateLoss();
        }
    }

    private class PromptDismissClickListener implements View.OnClickListener {
        private PromptDialog dialog;

        private PromptDismissClickListener(PromptDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private void quit() {
        Intent i = new Intent();
        // Returns the MAC of the device being updated, so the screen reading this result knows
        // which update was abandoned.
        i.putExtra("current_ota_mac", mCurrentMac);
        setResult(RESULT_OK, i);
        finish();
    }

    // ==================== BLE Ota Flow ====================

    private void otaNotify() {
        // Stays indeterminate through the handshake; startOta switches it to determinate once
        // streaming begins.
        mPb.setIndeterminate(true);
        BleNotifyResponse l = new OtaCallback() {
            @Override
            public void onResponse(int code) {
                Logger3.log("onResponse() called with: code = [" + code + "]: ");
                // Runs on the subscription reply whatever the code, sending the write command and
                // then the file name and size.
                OtaManager.getInstance().writeCommand(
                        mCurrentMac,
                        result -> sendFileNameAndSize(mCurrentMac));
            }

            @Override
            public void onNotify(byte[] value) {
                String s = HexUtils.bytesToHex(value, false);
                Logger3.log("[OTA接口], value = [" + s + "]: ");

                // Parses the hex text: character 1 is the low digit of the first byte (the reply
                // type), and character 7 is the low digit of the fourth byte (the status).
                char typeDigit = s.charAt(1);
                if (typeDigit == '0') {
                    char statusDigit = s.charAt(7);
                    // For type 0 (the file-info reply), status 1 moves on to sending the MD5, and
                    // status 0 repeats the write command and file info.
                    if (statusDigit == '1') {
                        String md5 = Md5Util.getFileMd5(mOtaFile);
                        sendMD5(mCurrentMac, md5);
                    } else if (statusDigit == '0') {
                        OtaManager.getInstance().writeCommand(
                                mCurrentMac,
                                result -> sendFileNameAndSize(mCurrentMac));
                    }
                    return;
                }

                // A reply such as 01000001 starts streaming. If the status digit is anything but
                // 1, the message matches neither prefix below and is ignored.
                if (s.charAt(1) == '1' && s.charAt(7) == '1') {
                    startOta(mCurrentMac);
                    return;
                }

                // Success: when the device is found in the database, an OTAResult with flag 1 and
                // a warning carrying the serialized OTAEvent are saved; otherwise only a plain
                // success warning is saved.
                if (s.startsWith("02FFFFFF")) {
                    Logger3.log("onNotify(已发送所有包且MD5校验正确)");

                    ProductRoxsItem p = LitePal.where("mac=?", mCurrentMac)
                            .findFirst(ProductRoxsItem.class);
                    if (p != null) {
                        OTAEvent otaEvent = new OTAEvent(
                                p.mac,
                                p.HWVer,
                                RoxsUtils.intToVersion(p.FWVer),
                                RoxsUtils.intToVersion(p.otaFileVer),
                                p.battery);

                        new OTAResult(
                                p.mac,
                                p.HWVer,
                                RoxsUtils.intToVersion(p.FWVer),
                                RoxsUtils.intToVersion(p.otaFileVer),
                                p.battery,
                                1).save();

                        new WarningEvent(
                                OldOtaDialogActivity.this.getString(R.string.ota_upgrade_success),
                                JsonParser.SERIALIZER.toJson(otaEvent)).save();
                    } else {
                        new WarningEvent(
                                OldOtaDialogActivity.this.getString(R.string.ota_upgrade_success))
                                .save();
                    }

                    unnotify();
                    EventBus.getDefault().post(new OtaFinish(mCurrentMac, 0));
                    return;
                }

                // MD5 failure: the same records as the success path, but with flag 0 and the
                // stage-one failure text, then OtaError is posted instead of OtaFinish.
                if (s.startsWith("02FFFFFE")) {
                    Logger3.log("onNotify(MD5校验失败)");

                    ProductRoxsItem p = LitePal.where("mac=?", mCurrentMac)
                            .findFirst(ProductRoxsItem.class);
                    if (p != null) {
                        OTAEvent otaEvent = new OTAEvent(
                                p.mac,
                                p.HWVer,
                                RoxsUtils.intToVersion(p.FWVer),
                                RoxsUtils.intToVersion(p.otaFileVer),
                                p.battery);

                        new OTAResult(
                                p.mac,
                                p.HWVer,
                                RoxsUtils.intToVersion(p.FWVer),
                                RoxsUtils.intToVersion(p.otaFileVer),
                                p.battery,
                                0).save();

                        new WarningEvent(
                                OldOtaDialogActivity.this.getString(R.string.ota_stage_1_fail),
                                JsonParser.SERIALIZER.toJson(otaEvent)).save();
                    } else {
                        new WarningEvent(
                                OldOtaDialogActivity.this.getString(R.string.ota_stage_1_fail))
                                .save();
                    }

                    unnotify();
                    EventBus.getDefault().post(new OtaError(mCurrentMac));
                }
            }
        };

        // Writes also go to this vendorChar5/vendorChar6 pair, so commands and replies share it.
        mClient.notify(mCurrentMac, BleUuids.vendorChar5, BleUuids.vendorChar6, l);
    }

    private void unnotify() {
        mClient.unnotify(
                mCurrentMac,
                BleUuids.vendorChar5,
                BleUuids.vendorChar6,
                code -> Logger3.log("unnotify(OTA) called: "));
        // The disconnect command is sent with every unsubscribe, including on success, on failure
        // and when the screen unregisters.
        mWriter.sendDisconnectCommand(
                mCurrentMac,
                code -> { });
    }

    private void sendFileNameAndSize(String mac) {
        // Layout: four zero bytes (command 00), the name's bytes in the platform default charset,
        // then the length as eight hex digits (four bytes). A 70000-byte file, for example, ends
        // with 00 01 11 70.
        String name = mOtaFile.getName();
        // Command 00: file name followed by the file size as 4 bytes
        byte[] payload = SignalParser.concat(
                SignalParser.concat(HexUtils.hexToBytes("00000000"), name.getBytes()),
                HexUtils.hexToBytes(AppConstants.padStart(8,
                        Long.toHexString(Md5Util.getFileLength(mOtaFile.getPath())))));
        mClient.write(
                mac,
                BleUuids.vendorChar5,
                BleUuids.vendorChar6,
                payload,
                code -> onFileInfoSent(mac, code));
    }

    private void sendMD5(String mac, String fileMD5) {
        Logger3.log("sendMD5() called with: mac = [" + mac
                + "], fileMD5 = [" + fileMD5 + "]: ");

        // Command 01 followed by three zero bytes and the bytes of the hex digest.
        byte[] decode = HexUtils.hexToBytes("01000000" + fileMD5);
        mClient.write(
                mac,
                BleUuids.vendorChar5,
                BleUuids.vendorChar6,
                decode,
                code -> onMd5Response(code));

        String progress = String.format("%.2f %%", 3.0f / 100.0f);
        mTvProgressPercent.setText(progress);
    }

    private void startOta(String mac) {
        mPb.setIndeterminate(false);
        String filePath = mOtaFile.getAbsolutePath();

        // Both branches report each tick to onOtaTick; they differ only in the payload wrapper
        // passed to OtaManager.
        if (isNormalOta) {
            OtaManager.getInstance().startOta(
                    mac,
                    new ObjectWrapper(filePath),
                    () -> onOtaTick());

            // Once the debug flag is set, the following OTA sends a corrupted payload
            if (PrefsHolder.getInstance("").prefs.getBoolean("force_ota_failure", false)) {
                isNormalOta = false;
            }
        } else {
            OtaManager.getInstance().startOta(
                    mac,
                    new FakeMd5ErrorPayload(filePath),
                    () -> onOtaTick());
        }
    }

    private void onOtaTick() {
        // The count is post-incremented. With 62 packets and a count of 31 this gives 50%, so the
        // bar is set to 5000. The text is capped at 100% because the count can run past the
        // estimate.
        float percent = (mCurrentPacket++ / mTotalityPacket) * 100.0f;
        int progress = (int) (percent * 100.0f);
        mPb.setProgress(progress);
        String tv = String.format("%.2f %%", percent > 100.0f ? 100.0f : percent);
        mTvProgressPercent.setText(tv);
    }

    private void onMd5Response(int code) {
        // Only logs the reply; the next step waits for the device's notification, not for this
        // write result.
        CodeLogger.log(code, "onResponse() called with: code = [", "]: ");
    }

    private void onFileInfoSent(String mac, int code) {
        RecyclerUtils.log("sendFileNameAndSize() called with: mac = [", mac, "]: ");
        // Shown once the file-info write has completed.
        String progress = String.format("%.2f %%", 2.0f / 100.0f);
        mTvProgressPercent.setText(progress);
    }

    /** The OTA notify listener; OtaProgressCallback and UiTaskRunnable reach the screen through it. */
    public abstract class OtaCallback implements BleNotifyResponse, app.response.OtaListener {
        /**
         * Gives code that holds only the listener a way to reach the enclosing activity.
         */
        public final OldOtaDialogActivity activity = OldOtaDialogActivity.this;
    }

    // Entry points of the router classes (app.listeners, app.brightness, app.callback2).

    public static void onActionClick(OldOtaDialogActivity activity, View v) {
        // Same as pressing back: asks for confirmation before quitting.
        activity.popupTips();
    }

    /**
     * Confirm path for outside callers: quit with the MAC as result, then close the prompt.
     */
    public static void onPromptActionClick(OldOtaDialogActivity activity, PromptDialog dialog, View v) {
        activity.quit();
        dialog.dismissAllowingStateLoss();
    }

    public static void onPromptCloseClick(PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Lets outside callers advance the progress by one packet.
     */
    public static void onOtaComplete(OldOtaDialogActivity activity) {
        activity.onOtaTick();
    }

    /**
     * Forwards a completed file-info write so the progress text updates.
     */
    public static void onWriteResult(OldOtaDialogActivity activity, String mac, int code) {
        activity.onFileInfoSent(mac, code);
    }

    /** The replies to the start command and to the LED packet are not used. */
    public static void onResultCode(int code) {
    }

    public static void onStatusCode(int code) {
    }

    /** Sends the file name and size to the pod being updated. */
    public static void sendFileName(OldOtaDialogActivity activity) {
        // Uses the MAC stored by the last NewOta event, so it must run after onNewOta.
        activity.sendFileNameAndSize(activity.mCurrentMac);
    }

    public static TextView getProgressText(OldOtaDialogActivity activity) {
        return activity.mTvProgressPercent;
    }

    public static android.os.Handler getHandler(OldOtaDialogActivity activity) {
        // The activity argument is not used; this always returns the application-wide main
        // handler.
        return com.obdadex.roxs2.base.App.mainHandler;
    }
}
