/*
 * Runs one firmware update for one device, and the file's extension picks the protocol. A sticky
 * NewOta event sets the device MAC, the update file and the product record. A "bin" file goes
 * through a vendor protocol driven by notifications on vendorChar5/vendorChar6, which steer name,
 * MD5, packet sending and the final verdict. Any other file writes C001 to the command
 * characteristic, waits for a DfuRoxsConnected event, then hands the file to the Nordic DFU
 * service, whose listener updates the views. Both paths save OTAResult and WarningEvent records
 * and post OtaFinish or OtaError on EventBus, and OtaAllFinish closes the screen.
 */
package com.obdadex.roxs2.activity.ota;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.recycler.RecyclerUtils;

import app.support.ObjectWrapper;


import app.md5.Md5Util;

import app.json.JsonParser;

import logging.CodeLogger;

import app.hex.HexUtils;

import app.callback2.OtaNameCallback;
import app.callback2.OtaProgressCallback;

import app.ble.BleUuids;
import app.ble.OtaManager;

import app.mivoro.LedModePacket;

import signal.SignalParser;

import app.log.Logger3;

import com.inuker.bluetooth.library.BleNotifyResponse;

import app.util3.AppConstants;
import app.util3.RoxsUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.event.DfuRoxsConnected;
import com.obdadex.roxs2.model.event.NewOta;
import com.obdadex.roxs2.model.event.OtaAllFinish;
import com.obdadex.roxs2.model.event.OtaError;
import com.obdadex.roxs2.model.event.OtaFinish;
import com.obdadex.roxs2.model.game.OTAEvent;
import com.obdadex.roxs2.service.DfuService;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NewOtaDialogActivity extends BaseBleActivity {

    /**
     * mCurrentMac is the address the NewOta event named; mDfuMac is the address announced later by
     * DfuRoxsConnected, which is mapped back through RoxsUtils.xorMacSuffix before it is compared
     * with mCurrentMac.
     */
    private String mCurrentMac, mDfuMac;
    private File mOtaFile;
    private DfuServiceController mController;//升级控制器
    private DfuServiceInitiator mStarter;//升级管理器
    private ProductRoxsItem mProductRoxsItem;
    /**
     * Stored as float so the division in onOtaTick is done in floating point; it is filled from a
     * long division by 16, so leftover bytes are dropped first (1000 bytes gives 62, not 62.5).
     */
    private float mTotalityPacket;//OTA总包
    /**
     * Reset to 3 in setStage2Ota and post-incremented once per onOtaTick.
     */
    private long mCurrentPacket;//OTA当前包数

    @Override
    public void initPre() {
        //设置不休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_ota_dialog;
    }

    private TextView mTvQuit, mTvProgressPercent, mTvProgressNumber, mTvText;
    private ProgressBar mPb;

    @Override
    public void initView(Bundle savedInstanceState) {
        mPb = findViewById(R.id.pb);
        mTvProgressPercent = findViewById(R.id.tv_progress_percent);
        mTvProgressNumber = findViewById(R.id.tv_progress_number);
        mTvQuit = findViewById(R.id.tv_quit);
        mTvText = findViewById(R.id.tv_text);

        mTvProgressPercent.setText("0%");

    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onBackPressedSupport() {
        // The back key never closes the screen directly; it opens the same confirmation dialog as
        // the quit button, so leaving always goes through quit().
        popupTips();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        // Stops the OTA notifications and sends the disconnect command for mCurrentMac before this
        // screen stops receiving EventBus events.
        unnotify();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {
        mTvQuit.setOnClickListener(v -> popupTips());
    }

    @Subscribe
    public void onOtaAllFinish(OtaAllFinish event) {
        finish();
    }

    /**
     * Sticky, so a NewOta posted before register() ran is still delivered on registration.
     * getCurrent() is zero-based: current 0 with sum 3 shows "1 of 3".
     */
    @Subscribe(sticky = true)
    public void onNewOta(NewOta event) {

        Logger3.log("onNewOta() called with: event = [" + event + "]: ");

        mCurrentMac = event.getMac();

        mOtaFile = event.getOtaFile();
        mProductRoxsItem = event.getProductRoxsItem();
        String size = String.format("%d of %d", event.getCurrent() + 1, event.getSum());
        mTvProgressNumber.setText(size);

        //判断升级类型 bin文件为阶段二升级，否则为阶段一升级
        if (FileUtils.getFileExtension(mOtaFile)
                .equalsIgnoreCase("bin")) {
            setStage2Ota();
        } else {
            setStage1Ota();
        }


    }

    private void setStage1Ota() {



        mPb.setMax(100);
        mTvText.setText(getString(R.string.ota_stage_1_updating));

        // Only reports whether the C001 write succeeded (result 0); the DFU itself starts later,
        // when onDfuRoxsConnected receives the device's DFU address.
        mWriter.gattClient.write(mCurrentMac, BleUuids.commandService, BleUuids.commandChar, HexUtils.hexToBytes("C001"), result -> {
            if (result == 0) {
                mTvText.setText(getString(R.string.ota_connection));
            } else {
                mTvText.setText(getString(R.string.ota_connection_failed));
            }
        });

    }


    private void setStage2Ota() {

        // The counter starts at 3, not 0: for a 1600-byte file mTotalityPacket is 100, so the
        // first tick shows 3.00 %.
        mCurrentPacket = 3;
        mTotalityPacket = mOtaFile.length() / 16;

        // The start command and LED mode packet results are ignored; everything after this is
        // driven by notifications subscribed in otaNotify.
        mWriter.sendStartCommand(mCurrentMac, value -> {

        });
        //设置LED模式
        mWriter.sendPacket(mCurrentMac, new LedModePacket("321100", 16, 60), status -> {

        });

        otaNotify();

    }

    private void sendMD5(String mac, String fileMD5) {
        Logger3.log("sendMD5() called with: mac = [" + mac + "], fileMD5 = [" + fileMD5 + "]: ");
        // The payload is the hex prefix "01000000" followed by the MD5 hex string, turned into raw
        // bytes by hexToBytes; a 32-digit MD5 string gives 4 + 16 = 20 bytes.
        mClient.write(mac, BleUuids.vendorChar5, BleUuids.vendorChar6, HexUtils.hexToBytes("01000000" + fileMD5),
                result -> CodeLogger.log(result, "onResponse() called with: code = [", "]: "));
        // A fixed 0.03 % is shown as a step marker once the MD5 is sent; it is not computed from
        // any packet count.
        mTvProgressPercent.setText(String.format("%.2f %%", 0.03f));
    }

    /**
     * Priority 999 makes this subscriber run before lower-priority ones, and the
     * cancelEventDelivery at the end stops them from seeing the event once a live screen has
     * handled it.
     */
    @Subscribe(priority = 999)
    public void onDfuRoxsConnected(DfuRoxsConnected event) {
        Logger3.log("onDfuRoxsConnected() called with: event = [" + event + "]" + "isFinishing() = " + isFinishing());
        String dfuMac = event.getMac();
        mDfuMac = dfuMac;
        // On a closing screen the DFU address is dropped and the method returns before
        // cancelEventDelivery, so lower-priority subscribers still receive this event.
        if (isFinishing()) {
            //页面已关闭不处理
            mClient.disconnect(mDfuMac);
            return;
        }
        // The DFU address is turned back into the normal address so it can be matched against the
        // device this screen is updating; a mismatch is disconnected and ignored.
        String mac = RoxsUtils.xorMacSuffix(dfuMac);
        if (!mac.equals(mCurrentMac)) {
            //不是这次升级的信号
            Logger3.warn("onDfuRoxsConnected#: mac = [" + mDfuMac + "]" + ", realMac = [" + mac + "]" + ", mCurrentMac = [" + mCurrentMac + "]");
            mClient.disconnect(mDfuMac);
        } else {
            //延迟设置连接状态并启动DFU
            Handler handler = App.mainHandler;
            // Both tasks share the same 500 ms delay on the main handler and run in posting order,
            // so the state is set to 1 before the DFU starts; each rechecks isFinishing because
            // the user may quit during the delay.
            handler.postDelayed(() -> setConnectedState(dfuMac), 500);
            handler.postDelayed(() -> createDfuIfActive(dfuMac), 500);
        }
        EventBus.getDefault().cancelEventDelivery(event);

    }

    @Override
    public void onDestroy() {
        // The DFU listener stays attached while paused, so an update that ends in the background
        // still saves and posts its result; registering again on resume keeps the same listener.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    /**
     * 发送当前升级文件名称和校验和
     */
    private void sendFileNameAndSize(String mac) {

        //重设sensor名称
        String fileName = mOtaFile.getName().replace("003001003", "luna");

        byte[] type = HexUtils.hexToBytes("00000000");
        byte[] name = fileName.getBytes();
        // The value is laid out as type bytes, then name bytes in the platform default charset,
        // then this padded separator, then the padded checksum.
        byte[] nullByte = HexUtils.hexToBytes(AppConstants.padHex(8, ""));


        //文件校验和
        String md5 = mOtaFile.getPath();
        String checkSum = Long.toHexString(Md5Util.checksumOf(md5));
        byte[] checkSumByte = HexUtils.hexToBytes(AppConstants.padHex(8, checkSum));


        byte[] value = SignalParser.concat(SignalParser.concat(type, SignalParser.concat(name, nullByte)), checkSumByte);

        // The write result only reaches onFileNameAndSizeSent, which logs it and shows a fixed
        // 0.02 %.
        mClient.write(mac, BleUuids.vendorChar5, BleUuids.vendorChar6, value, status -> onFileNameAndSizeSent(mac, status));


    }

    private void quit() {
        Logger3.log("disconnect called mac= " + mDfuMac);
        // mDfuMac is set only once a DFU device has announced itself, and mController only once
        // createDfu has run, so each step runs only if that stage was reached.
        if (mDfuMac != null) {
            mClient.disconnect(mDfuMac);
        }

        if (mController != null) {
            mController.abort();
        }

        Intent intent = new Intent();
        intent.putExtra("current_ota_mac", mCurrentMac);
        // RESULT_OK with current_ota_mac is returned even on a cancel, so the caller learns which
        // device was left.
        setResult(RESULT_OK, intent);

        finish();
    }

    private void popupTips() {
        // The transparent theme is applied before the dialog is built so the prompt shows over
        // this screen.
        setTheme(R.style.Theme_Transparent);
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.cancel_upgrade_content));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.build();
        // The dialog cannot be dismissed by tapping outside; only its two buttons close it, and
        // both dismiss with state loss allowed so they work after onSaveInstanceState.
        dialog.setCancelable(false);

        dialog.setPositiveButton(getString(R.string.confirm_button), v -> {
            quit();
            dialog.dismissAllowingStateLoss();
        });
        dialog.setNegativeButton(getString(R.string.cancel_button), v -> dialog.dismissAllowingStateLoss());
        dialog.show(getSupportFragmentManager());

    }

    /**
     * 蓝牙升级监听
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {


        @Override
        public void onDeviceConnecting(String deviceAddress) {
            RecyclerUtils.log("onDeviceConnecting() called with: deviceAddress = [", deviceAddress, "]");

            // The bar stays indeterminate until onDfuProcessStarting switches it back to a
            // determinate 0.
            mPb.setIndeterminate(true);
            mTvText.setText(R.string.ota_connection);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            RecyclerUtils.log("onDeviceConnected() called with: deviceAddress = [", deviceAddress, "]");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            RecyclerUtils.log("onDfuProcessStarting() called with: deviceAddress = [", deviceAddress, "]");

            mTvText.setText(R.string.ota_starting);
            mPb.setIndeterminate(false);
            mPb.setProgress(0);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            RecyclerUtils.log("onDfuProcessStarted() called with: deviceAddress = [", deviceAddress, "]");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            RecyclerUtils.log("onEnablingDfuMode() called with: deviceAddress = [", deviceAddress, "]");

            mTvText.setText(R.string.preparing_ota);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Logger3.log("onProgressChanged() called with: deviceAddress = [" + deviceAddress + "], percent = [" + percent + "], speed = [" + speed + "], avgSpeed = [" + avgSpeed + "], currentPart = [" + currentPart + "], partsTotal = [" + partsTotal + "]");

            mPb.setProgress(percent);
            mTvText.setText(String.format(Locale.US, "speed: %.2f avg: %.2f", speed, avgSpeed));
            String percentText = percent + "%";
            mTvProgressPercent.setText(percentText);

            // At 100 % the client state for the DFU address is set to 0, undoing the 1 set in
            // setConnectedState.
            if (percent == 100) {
                mClient.setState(deviceAddress, 0);
            }

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            RecyclerUtils.log("onFirmwareValidating() called with: deviceAddress = [", deviceAddress, "]");
            mTvText.setText(R.string.ota_validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            RecyclerUtils.log("onDeviceDisconnecting() called with: deviceAddress = [", deviceAddress, "]");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            RecyclerUtils.log("onDeviceDisconnected() called with: deviceAddress = [", deviceAddress, "]");

            mPb.setIndeterminate(true);
            mTvProgressPercent.setText("0%");
            mTvText.setText(R.string.ota_connection_failed);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            RecyclerUtils.log("onDfuCompleted() called with: deviceAddress = [", deviceAddress, "]");
            mTvText.setText(R.string.ota_stage_1_finish);
            mPb.setProgress(100);

            // The DFU path reads mProductRoxsItem without a null check, so the NewOta event must
            // carry a product item; the success flag passed to OTAResult is 1 here and 0 in
            // onError.
            OTAEvent otaEvent = new OTAEvent(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer)
                    , mProductRoxsItem.battery);
            new OTAResult(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer), mProductRoxsItem.battery, 1).save();
            new WarningEvent(getString(R.string.ota_upgrade_success), JsonParser.INSTANCE.toJson(otaEvent)).save();

            // OtaFinish carries mCurrentMac, the normal address, not the DFU address the listener
            // reports.
            EventBus.getDefault().post(new OtaFinish(mCurrentMac, 0));

        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            RecyclerUtils.log("onDfuAborted() called with: deviceAddress = [", deviceAddress, "]");
            mTvText.setText(R.string.ota_failed);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Logger3.log("onError() called with: deviceAddress = [" + deviceAddress + "], error = [" + error + "], errorType = [" + errorType + "], message = [" + message + "]");
            mTvText.setText(getString(R.string.ota_failed));

            // Unlike the success record, this OTAEvent also carries the DFU library's error
            // message.
            OTAEvent otaEvent = new OTAEvent(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer)
                    , mProductRoxsItem.battery, message);
            new OTAResult(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer), mProductRoxsItem.battery, 0).save();
            new WarningEvent(getString(R.string.ota_stage_1_fail), JsonParser.INSTANCE.toJson(otaEvent)).save();

            EventBus.getDefault().post(new OtaError(mCurrentMac));
            mClient.disconnect(deviceAddress);
        }
    };


    public void createDfu(String mac) {

        // The name is looked up by DFU address in the search manager's map; the cast yields null
        // when the address was never seen.
        String deviceName = (String) BleSearchManager.getInstance().deviceNames.get(mac);

        // The update file is passed with setZip, so any non-"bin" update file must be a DFU zip
        // package; buttonless secure DFU is enabled and the MTU request is skipped.
        mStarter = new DfuServiceInitiator(mac)
                .setDeviceName(deviceName)
                .setDisableNotification(true)
                .setForeground(false)
                .disableMtuRequest()
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(this.mOtaFile.getPath());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        // mController is kept so quit() can abort a running DFU.
        mController = mStarter.start(this, DfuService.class);

    }

    private void otaNotify() {

        mPb.setIndeterminate(true);
        // The callback object itself is passed on to OtaProgressCallback and OtaNameCallback,
        // which is how those classes reach this screen.
        mClient.notify(mCurrentMac, BleUuids.vendorChar5, BleUuids.vendorChar6, new OtaCallback() {
            @Override
            public void onResponse(int status) {
                Logger3.log("onResponse() called with: code = [" + status + "]: ");
                // The first command is written only after the subscription responds, so no
                // notification can be missed.
                OtaManager.getInstance().writeCommand(mCurrentMac, new OtaProgressCallback(this, 0));
            }

            //02FFFFFF ->成功
            //02FFFFFE ->失败
            @Override
            public void onNotify(byte[] data) {
                String value = HexUtils.bytesToHex(data, false);
                Logger3.log("[OTA接口], value = [" + value + "]: ");

                // The checks use the second hex digit of byte 0 and the low digit of byte 3:
                // "00000001" sends the MD5, "00000000" sends the name, "01000001" starts packet
                // sending. "02FFFFFF" has '2' at index 1, so it falls through to the prefix
                // checks. A notification too short for charAt throws
                // StringIndexOutOfBoundsException.
                if (value.charAt(1) == '0') {
                    if (value.charAt(7) == '1') {
                        String fileMD5 = Md5Util.md5(mOtaFile);
                        sendMD5(mCurrentMac, fileMD5);
                    } else if (value.charAt(7) == '0') {
                        OtaManager.getInstance().writeCommand(mCurrentMac, new OtaNameCallback(0, this));
                    }
                } else if (value.charAt(1) == '1' && value.charAt(7) == '1') {
                    startOta(mCurrentMac);
                } else if (value.startsWith("02FFFFFF")) {
                    Logger3.log("onNotify(已发送所有包且MD5校验正确)");
                    // This path checks for a missing product record and then saves only a plain
                    // success warning, without JSON details.
                    if (mProductRoxsItem != null) {

                        OTAEvent otaEvent = new OTAEvent(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer)
                                , mProductRoxsItem.battery);
                        new OTAResult(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer), mProductRoxsItem.battery, 1).save();
                        new WarningEvent("Lidar" + getString(R.string.ota_upgrade_success), JsonParser.INSTANCE.toJson(otaEvent)).save();
                    } else {
                        new WarningEvent("Lidar" + getString(R.string.ota_upgrade_success)).save();
                    }


                    String fileName = FileUtils.getFileExtension(mOtaFile);
                    if (fileName.equalsIgnoreCase("bin")) {
                        // After the "bin" image succeeds, String.replace changes every "bin" in
                        // the whole path, so "/fw/lidar.bin" becomes "/fw/lidar.ini". That file
                        // then goes through the same notification loop; when it ends its extension
                        // is not "bin", so the device is disconnected and OtaFinish is posted.
                        mOtaFile = new File(mOtaFile.getPath().replace("bin", "ini"));
                        sendFileNameAndSize(mCurrentMac);
                    } else {
                        //全部升级完成
                        mClient.disconnect(mCurrentMac);
                        EventBus.getDefault().post(new OtaFinish(mCurrentMac, 0));
                    }

                } else if (value.startsWith("02FFFFFE")) {
                    Logger3.log("onNotify(MD5校验失败)");
                    if (mProductRoxsItem != null) {

                        OTAEvent otaEvent = new OTAEvent(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer)
                                , mProductRoxsItem.battery);
                        new OTAResult(mProductRoxsItem.mac, mProductRoxsItem.HWVer, RoxsUtils.intToVersion(mProductRoxsItem.FWVer), RoxsUtils.intToVersion(mProductRoxsItem.otaFileVer), mProductRoxsItem.battery, 0).save();
                        new WarningEvent("Lidar" + getString(R.string.ota_stage_1_fail), JsonParser.INSTANCE.toJson(otaEvent)).save();
                    } else {
                        new WarningEvent("Lidar" + getString(R.string.ota_stage_1_fail)).save();

                    }


                    // A failed MD5 check ends the update: the device is disconnected and OtaError
                    // is posted with no retry.
                    mClient.disconnect(mCurrentMac);
                    EventBus.getDefault().post(new OtaError(mCurrentMac));
                }


            }
        });
    }

    //开始升级
    private void startOta(String mac) {
        mPb.setIndeterminate(false);
        String path = mOtaFile.getAbsolutePath();


        // onOtaTick is called back once per packet sent; the wrapper carries the absolute path of
        // the current file.
        OtaManager.getInstance().startOta(mac, new ObjectWrapper(path), this::onOtaTick);
    }

    private void onOtaTick() {// OTA 进度更新
        // Post-increment uses the old count: with 1000 packets the first tick gives 3 / 1000 × 100
        // = 0.3.
        float percent = mCurrentPacket++ / mTotalityPacket * 100;
        // The bar receives percent × 100 (0.3 gives 30), and the clamp below applies only to the
        // text.
        mPb.setProgress((int) (percent * 100));

        if (percent > 100) {
            percent = 100;
        }
        mTvProgressPercent.setText(String.format("%.2f %%", percent));

    }

    private void setConnectedState(String mac) {
        // Runs after the 500 ms delay, so the screen may already be closing; the state is then
        // left unchanged.
        if (!isFinishing()) {
            //界面存在，设置连接完成状态
            mClient.setState(mac, 1);
        }
    }

    public void createDfuIfActive(String mac) {
        if (!isFinishing()) {
            createDfu(mac);
        }
    }

    private void onFileNameAndSizeSent(String mac, int status) {
        RecyclerUtils.log("sendFileNameAndSize() called with: mac = [", mac, "]: ");
        // The write status is ignored; a fixed 0.02 % marks that the name and checksum were sent.
        mTvProgressPercent.setText(String.format("%.2f %%", 0.02f));
    }

    private void unnotify() {
        mClient.unnotify(mCurrentMac, BleUuids.vendorChar5, BleUuids.vendorChar6,
                code -> Logger3.log("unnotify(OTA) called: "));
        mWriter.sendDisconnectCommand(mCurrentMac, code -> {
        });
    }

    /** The OTA notify listener; OtaProgressCallback and OtaNameCallback reach the screen through it. */
    public abstract class OtaCallback implements BleNotifyResponse, app.response.OtaListener {
        /**
         * Exposes the enclosing screen to classes that hold only this callback.
         */
        public final NewOtaDialogActivity activity = NewOtaDialogActivity.this;
    }

    // Entry points of the router classes (app.listeners, app.brightness, app.callback2).

    public static void onActionClick(NewOtaDialogActivity activity, View v) {
        activity.popupTips();
    }

    public static void onPromptPositiveClick(NewOtaDialogActivity activity, PromptDialog dialog, View v) {
        activity.quit();
        dialog.dismissAllowingStateLoss();
    }

    public static void onPromptDismissClick(PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
    }

    public static void onOtaComplete(NewOtaDialogActivity activity) {
        // Advances the progress by one tick, the same as a packet callback from OtaManager.
        activity.onOtaTick();
    }

    public static void onWriteResult(NewOtaDialogActivity activity, String mac, int status) {
        activity.onFileNameAndSizeSent(mac, status);
    }

    public static void onCommandResult(int code) {
        CodeLogger.log(code, "onResponse() called with: code = [", "]: ");
    }

    /** Sends the file name and size to the pod being updated. */
    public static void sendFileName(NewOtaDialogActivity activity) {
        // Uses the screen's current device address, so it must run after onNewOta has set it.
        activity.sendFileNameAndSize(activity.mCurrentMac);
    }

    public static TextView getProgressText(NewOtaDialogActivity activity) {
        return activity.mTvProgressPercent;
    }

    public static Handler getHandler(NewOtaDialogActivity activity) {
        // The activity argument is unused; the shared main handler is always returned.
        return App.mainHandler;
    }
}
