/*
 * Runs a firmware reset of one ROX over Nordic Bluetooth DFU. A DfuRoxsConnected event picks a
 * firmware zip by product code and records that device's MAC as the one in progress. After 500 ms
 * it starts DfuService, and mDfuProgressListener then drives the progress bar, status texts and
 * finish buttons. Back, the nav bar and both finish buttons all end in quit, which disconnects,
 * aborts any running DFU and pops back to ResetRoxsSelectFragment. While attached, the BLE search
 * runs in ROXs_DFU mode; onDestroy returns it to BONDED.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.FwInfo;
import com.obdadex.roxs2.model.event.DfuRoxsConnected;
import com.obdadex.roxs2.service.DfuService;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.io.File;
import java.util.Locale;

import app.listener.ViewClickListener;
import app.log.Logger3;
import app.util3.AppPaths;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class ResetRoxsFragment extends BaseBleFragment {

    private CustomNavigatorBar mNavBar;
    private ProgressBar mPb;
    private TextView mTvProgressPercent;
    private TextView mTvProgressNumber;
    private TextView mTvText;
    private Button mBtnResetAnother;
    private Button mBtnAllDone;
    private TextView mTvTitle;
    private TextView mTvMessage;

    /**
     * Stays null unless the connected device's product code matches one of the switch cases; a
     * null file is how an unsupported device is detected.
     */
    private File mOtaFile;

    /**
     * Once set, every later DfuRoxsConnected event disconnects the new device instead of starting
     * a second DFU. quit reads it to know what to disconnect.
     */
    private String mDfuMac;

    /**
     * Returned by mStarter.start in createDfu; quit uses it to abort a running DFU and skips it
     * while it is still null.
     */
    private DfuServiceController mController;
    private DfuServiceInitiator mStarter;

    /**
     * Static, so one Handler is shared by every instance; removeCallbacksAndMessages(null) in
     * unRegister clears the pending 7 s check and the 500 ms starts together.
     */
    private final static Handler mHandler = new Handler();

    public static ResetRoxsFragment newInstance() {
        return new ResetRoxsFragment();
    }

    @Override
    public void doAction() {
        super.doAction();
        // Checks after 7 s whether any device has begun a reset and, if not, swaps in the second
        // hint message.
        mHandler.postDelayed(this::checkTitleAndShowMessage, 7000);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reset_roxs;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavBar = view.findViewById(R.id.nb);
        mPb = view.findViewById(R.id.pb);
        mTvProgressPercent = view.findViewById(R.id.tv_progress_percent);
        mTvProgressNumber = view.findViewById(R.id.tv_progress_number);
        mTvText = view.findViewById(R.id.tv_text);
        mBtnResetAnother = view.findViewById(R.id.btn_reset_another);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvMessage = view.findViewById(R.id.tv_message);
        mBtnAllDone = view.findViewById(R.id.btn_all_done);
        mPb.setMax(100);
        mTvProgressPercent.setText("0%");
    }

    @Override
    public void setListener() {
        super.setListener();
        mNavBar.getLeftImageView().setOnClickListener(onClickListener);
        mBtnResetAnother.setOnClickListener(onClickListener);
        mBtnAllDone.setOnClickListener(onClickListener);
    }

    /**
     * The two finish buttons differ only in the flag passed to quit; the nav bar's left image asks
     * first through popupTips.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.left_image) {
                // 回退
                popupTips();
            } else if (v.getId() == R.id.btn_reset_another) {
                // 重置另一个ROX
                quit(false);
            } else if (v.getId() == R.id.btn_all_done) {
                // 所有ROX重置完成
                quit(true);
            }
        }
    };

    /**
     * 设备建立dfu连接
     * @param event event
     */
    @Subscribe(priority = 999)
    public void onDfuRoxsConnected(DfuRoxsConnected event) {
        // The log label reads isFinishing but prints isDetached().
        Logger3.log("onDfuRoxsConnected() called with: event = [" + event + "]" +
                "isFinishing() = " + isDetached());
        String mac = event.getMac();
        // mac comes from the event, so the device that is disconnected here is the newly connected
        // one, not mDfuMac.
        if(mDfuMac != null) {
            // 有连接时 不连接别的设备而是断开
            mClient.disconnect(mac);
            return;
        }
        String productCode = event.getProductCode();
        FwInfo fwInfo = App.instance.getFwInfo();
        // Codes sharing firmware fall through to one folder: "16" and "17" both load <firmware
        // dir>/rox16_17/<latest ver>.zip, and "20" and "21" both load rox20_21. Any other code,
        // including "22", leaves mOtaFile null.
        switch (productCode) {
            case "15":
                mOtaFile = new File(getPath("/rox15/", fwInfo.prod.rox15.latest.ver));
                break;
            case "16":
            case "17":
                mOtaFile = new File(getPath("/rox16_17/", fwInfo.prod.rox16_17.latest.ver));
                break;
            case "18":
                mOtaFile = new File(getPath("/rox18/", fwInfo.prod.rox18.latest.ver));
                break;
            case "20":
            case "21":
                mOtaFile = new File(getPath("/rox20_21/", fwInfo.prod.rox20_21.latest.ver));
                break;
            case "19":
                mOtaFile = new File(getPath("/rox19/", fwInfo.prod.rox19.latest.ver));
                break;
            case "23":
                mOtaFile = new File(getPath("/rox23/", fwInfo.prod.rox23.latest.ver));
                break;
                default:
                    break;
        }

        // Set before the support check, so an unsupported device also occupies the slot and later
        // devices are refused until the page is left.
        mDfuMac = mac;
        BleSearchManager.getInstance().dfuMac = mac;
        if(mOtaFile == null) {
            // 连的不是ROXs设备
            popupUnsupportedDeviceDialog();
            return ;
        }

        mTvText.setText(getString(R.string.ota_stage_1_updating));
        mTvProgressNumber.setText("1 of 1");
        // Runs after the status texts are set but before the title changes and the DFU is
        // scheduled, so a detached page only disconnects.
        if (isDetached()) {
            // 之前的页面已退出 不需要再进行以下逻辑
            mClient.disconnect(mDfuMac);
            return;
        }
        mTvTitle.setText(R.string.reset_roxs_title_0);
        mTvMessage.setText(R.string.reset_roxs_message_0);

        // Both tasks are posted to the same handler with the same delay, so setState runs before
        // createDfu.
        mHandler.postDelayed(() -> mClient.setState(mac, 1), 500);
        mHandler.postDelayed(() -> createDfu(mac), 500);
        // With priority 999, this subscriber runs before lower-priority ones, and cancelling stops
        // the event from reaching them.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    /**
     * Joins the firmware directory, the product folder and the version. For example, dir "/rox18/"
     * with ver v gives <firmware dir>/rox18/v.zip.
     */
    private String getPath(String dir, String ver) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppPaths.getFirmwareDir()).append(dir);
        return builder.append(ver).append(".zip").toString();
    }

    /**
     * onDfuRoxsConnected replaces the option title with title_0, so the option title here means no
     * device has been accepted yet.
     */
    private void checkTitleAndShowMessage() {
        if(getString(R.string.reset_roxs_title_option).contentEquals(mTvTitle.getText())) {
            mTvMessage.setText(R.string.reset_roxs_message_1);
        }
    }

    /**
     * 重置失败时更新界面
     */
    private void setUnsuccessful() {
        mTvText.setText(R.string.ota_failed);
        mTvTitle.setText(R.string.reset_roxs_failed);
        mTvMessage.setText(R.string.reset_roxs_message_2);
    }

    /**
     * The device name comes from BleSearchManager's deviceNames map by MAC, and mOtaFile must
     * already be set, which onDfuRoxsConnected ensures before it schedules this call.
     */
    public void createDfu(String mac) {
        String name = (String) BleSearchManager.getInstance().deviceNames.get(mac);
        mStarter = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setDisableNotification(true)
                .setForeground(false)
                .disableMtuRequest()
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(mOtaFile.getPath());
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(_mActivity);
        }
        mController = mStarter.start(_mActivity, DfuService.class);
    }

    /**
     * 弹窗提示是否退出
     */
    private void popupTips() {

        // If the title is still the option text, no reset has begun, so the page is left without
        // asking.
        if(getString(R.string.reset_roxs_title_option).contentEquals(mTvTitle.getText())) {
            quit(false);
            return ;
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.reset_roxs_quit_message));
        // The Cancel button only dismisses the dialog; the page stays as it is.
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.reset_roxs_quit_button), v -> {
            dialog.dismissAllowingStateLoss();
            quit(false);
        });
        dialog.setNegativeButton(getString(R.string.cancel_button), v -> dialog.dismissAllowingStateLoss());
        dialog.show(getFragmentManager());
    }

    /** The confirm button of the leave and unsupported prompts (ConfirmClickListener kind 6). */
    public static void handlePromptClick(ResetRoxsFragment fragment, PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
        fragment.quit(false);
    }

    /**
     * 不支持该设备时弹窗提示
     */
    private void popupUnsupportedDeviceDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.reset_roxs_unsupported_device));
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        // Cancel is disabled and this is the only button, so this button is the only way out of
        // the dialog and it always leaves the page.
        dialog.setPositiveButton(getString(R.string.ok_button), v -> {
            quit(false);
            dialog.dismissAllowingStateLoss();
        });
        dialog.show(getFragmentManager());
    }

    /**
     * Safe to call before any device connects: both releases are skipped while their fields are
     * null. The flag goes unchanged to popTo and is true only from the All done button.
     */
    private void quit(boolean quitToRoxsList) {
        Logger3.log("disconnect called mac= " + mDfuMac);
        if(mDfuMac != null) {
            mClient.disconnect(mDfuMac);
        }
        if(mController != null) {
            mController.abort();
        }
        popTo(ResetRoxsSelectFragment.class, quitToRoxsList);
    }

    /**
     * Every callback updates views directly through the fields bound in initView.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Logger3.log("onDeviceConnecting() called with: deviceAddress = [" + deviceAddress + "]");
            mPb.setIndeterminate(true);
            mTvText.setText(R.string.ota_connection);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Logger3.log("onDeviceConnected() called with: deviceAddress = [" + deviceAddress + "]");

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Logger3.log("onDfuProcessStarting() called with: deviceAddress = [" + deviceAddress + "]");
            mTvText.setText(R.string.ota_starting);
            mPb.setIndeterminate(false);
            mPb.setProgress(0);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Logger3.log("onDfuProcessStarted() called with: deviceAddress = [" + deviceAddress + "]");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Logger3.log("onEnablingDfuMode() called with: deviceAddress = [" + deviceAddress + "]");
            mTvText.setText(R.string.preparing_ota);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Logger3.log("onProgressChanged() called with: deviceAddress = [" + deviceAddress + "], percent = [" + percent + "], speed = [" + speed + "], avgSpeed = [" + avgSpeed + "], currentPart = [" + currentPart + "], partsTotal = [" + partsTotal + "]");
            // The percent value feeds both the bar, whose max is 100, and the label, so 42 shows
            // as a 42/100 bar and "42%".
            mPb.setProgress(percent);
            mTvText.setText(String.format(Locale.US, "speed: %.2f avg: %.2f", speed, avgSpeed));
            mTvProgressPercent.setText(percent + "%");
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Logger3.log("onFirmwareValidating() called with: deviceAddress = [" + deviceAddress + "]");
            mTvText.setText(R.string.ota_validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Logger3.log("onDeviceDisconnecting() called with: deviceAddress = [" + deviceAddress + "]");
        }

        // Resets the percent label and shows the connection-failed text. It does not mark the
        // reset as failed; only onDfuAborted and onError call setUnsuccessful.
        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Logger3.log("onDeviceDisconnected() called with: deviceAddress = [" + deviceAddress + "]");
            mPb.setIndeterminate(true);
            mTvProgressPercent.setText("0%");
            mTvText.setText(R.string.ota_connection_failed);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Logger3.log("onDfuCompleted() called with: deviceAddress = [" + deviceAddress + "]");
            mTvText.setText(R.string.ota_stage_1_finish);
            mPb.setIndeterminate(false);
            mPb.setProgress(100);
            mTvProgressPercent.setText("100%");
            mTvTitle.setText(R.string.reset_roxs_title_done);
            mTvMessage.setText(R.string.reset_roxs_message_done);
            // The only code here that enables the two finish buttons and sets them fully opaque,
            // so they become usable only after a completed DFU.
            mBtnResetAnother.setEnabled(true);
            mBtnResetAnother.setAlpha(1f);
            mBtnAllDone.setEnabled(true);
            mBtnAllDone.setAlpha(1f);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Logger3.log("onDfuAborted() called with: deviceAddress = [" + deviceAddress + "]");
            setUnsuccessful();
        }

        @Override
        public void onError(String deviceAddress, int e, int errorType, String message) {
            Logger3.log("onError() called with: deviceAddress = [" + deviceAddress + "], error = [" + e + "], errorType = [" + errorType + "], message = [" + message + "]");
            setUnsuccessful();
            // Besides showing the failure, drops the app's own connection to the address that
            // reported the error.
            mClient.disconnect(deviceAddress);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the screen on while the page is attached; onDetach clears the flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.ROXs_DFU);
    }

    @Override
    public void onDetach() {
        _mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        DfuServiceListenerHelper.registerProgressListener(_mActivity, mDfuProgressListener);
    }

    @Override
    public void onDestroy() {
        // The DFU listener stays attached while paused, so a reset that ends in the background
        // still enables its buttons; registering again on resume keeps the same listener.
        DfuServiceListenerHelper.unregisterProgressListener(_mActivity, mDfuProgressListener);
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.BONDED);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressedSupport() {
        // 不退出当前页
        popupTips();
        // Returning true consumes the back press, so leaving always goes through popupTips.
        return true;
    }

    @Override
    public void register() {
        // 监听 设备
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        // Clears the shared DFU MAC in BleSearchManager so it no longer points at this page's
        // device.
        BleSearchManager.getInstance().dfuMac = null;
        mHandler.removeCallbacksAndMessages(null);
        // 停止监听 设备
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return "Reset ROX – Start Reset";
    }
}
