/*
 * Runs an over-the-air update of audio files on one BLE device, shown as a screen-on dialog. A
 * sticky NewMlvOta event supplies the MAC and the file list, sends start and LED-mode packets, and
 * subscribes to notifications on vendorChar5/vendorChar6; each later step is driven by a
 * notification reply. First the MD5 of each file is compared with the device's copy one at a time,
 * and mismatches are queued. Each queued file is then sent as name and checksum, then its MD5,
 * then its packets through OtaManager. After the queue is uploaded the whole compare pass runs
 * again, and only a pass with no mismatch sends the 0B end command, unsubscribes and posts
 * OtaFinish.
 */
package com.obdadex.roxs2.activity.ota;

import app.recycler.RecyclerUtils;

import app.support.ObjectWrapper;

import app.ble.OtaManager;
import app.mivoro.LedModePacket;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.model.MLVData;
import com.obdadex.roxs2.model.event.NewMlvOta;
import com.obdadex.roxs2.model.event.OtaAllFinish;
import com.obdadex.roxs2.model.event.OtaFinish;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import app.listeners.CallbackDispatcher;

import signal.SignalParser;
import app.collection.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.md5.Md5Util;
import logging.CodeLogger;
import app.hex.HexUtils;
import app.views.ViewHelper;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleNotifyResponse;
import app.util3.AppConstants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import static app.ble.BleUuids.vendorChar5;
import static app.ble.BleUuids.vendorChar6;

/**
 * Update state lives in fields shared by the notification callback and the step methods, so the
 * steps must run in the order the device replies arrive.
 */
public class MlvUpdateDialogActivity extends BaseBleActivity {

    private String mCurrentMac;
    private ArrayList<File> mOtaFiles;
    /**
     * Files whose MD5 did not match in the current compare pass; otaMp3 clears the list only when
     * the whole queue has been uploaded.
     */
    private final ArrayList<File> mWaitingOtaFiles = new ArrayList<>();
    /**
     * Position in mOtaFiles of the file awaiting the device's 06000000 MD5 reply; onNotify
     * advances it, compareMp3File does not.
     */
    private int mCurrentFileIndex;
    /**
     * Index of the next queued file for otaMp3 to take; it is advanced on take, so while
     * mCurrentFile uploads it is one past that file.
     */
    private int mCurrentOtaMp3FileIndex;
    private ProgressBar mPb;
    private TextView mTvProgressPercent;
    private TextView mTvProgressNumber;
    private TextView mTvQuit;
    private File mCurrentFile;
    private TextView mTvText;
    /**
     * Packet counter for the progress bar; otaMp3 sets it to 3 for each file and onOtaTick
     * increments it per sent packet.
     */
    private long mCurrentPacket;
    /**
     * Expected packet count: the file length divided by 16 in integer arithmetic, then widened to
     * float.
     */
    private float mTotalityPacket;
    private MLVData mMCurrentMlvData;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_mlv_update_dialog;
    }

    @Override
    public void initPre() {
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mPb = findViewById(R.id.pb);
        mTvProgressPercent = findViewById(R.id.tv_progress_percent);
        mTvProgressNumber = findViewById(R.id.tv_progress_number);
        mTvQuit = findViewById(R.id.tv_quit);
        mTvText = findViewById(R.id.tv_text);

        ViewHelper.initStyle(mTvQuit);
    }

    @Override
    public void register() {
        // Registering delivers the sticky NewMlvOta at once, which starts the whole sequence.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        // Notifications are dropped and a disconnect is sent before leaving the bus, so closing
        // the screen ends the device session.
        unnotify();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {
        // Quit, like the back key, only opens a confirmation prompt instead of closing directly.
        mTvQuit.setOnClickListener(v -> {
            popupTips();
        });
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Sticky, so an event posted before this screen opened still arrives here; both indices reset,
     * and the zero-based current is shown plus one, e.g. current 0 of sum 3 shows "1 of 3".
     */
    @Subscribe(sticky = true)
    public void onNewOta(NewMlvOta event) {
        Logger3.info("onNewOta() called with: event = [" + event + "]: ");
        mTvText.setText("A");
        mCurrentMac = event.getMac();
        mOtaFiles = event.getFiles();
        mCurrentFileIndex = 0;
        mCurrentOtaMp3FileIndex = 0;
        int current = event.getCurrent();
        int sum = event.getSum();
        String format = String.format("%d of %d", current + 1, sum);
        mTvProgressNumber.setText(format);

        mWriter.sendStartCommand(mCurrentMac, code -> {
        });

        mWriter.sendPacket(mCurrentMac, new LedModePacket("321100", 16, 60), code -> {
        });

        // Subscribing comes last; its onResponse starts the first compare pass.
        otaNotify();
    }

    private void unnotify() {
        mClient.unnotify(mCurrentMac, vendorChar5, vendorChar6, code -> Logger3.info("unnotify(OTA) called: "));
        mWriter.sendDisconnectCommand(mCurrentMac, code -> {
        });
    }

    private void otaNotify() {
        mPb.setIndeterminate(true);

        mClient.notify(mCurrentMac, vendorChar5, vendorChar6, new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
                CodeLogger.logCode(code, "onResponse() called with: code = [", "]: ");
                compareMp3File();
                mTvText.setText("B " + code);
            }

            @Override
            public void onNotify(byte[] value) {
                // The reply is handled as hex text by character position: index 1 is the second
                // digit of the first byte and index 7 is the last digit of the fourth byte.
                String str = HexUtils.toHex(value, false);
                Logger3.info("[OTA接口], value = [" + str + "]: ");

                char c = str.charAt(1);

                // Second digit 0 is the file-name reply: a 1 at index 7 means accepted, so the MD5
                // of mCurrentFile follows; a 0 resends the command and then the name and size.
                if (c == '0') {

                    char c1 = str.charAt(7);
                    if (c1 == '1') {
                        // 1. 文件名应答
                        Logger3.info("onNotify: 收到文件名应答, 成功");
                        String stringFileMD5 = Md5Util.fileMd5(mCurrentFile);

                        sendMD5(mCurrentMac, stringFileMD5);
                    } else if (c1 == '0') {
                        // 文件名应答失败, 重新发送文件名和大小
                        OtaManager.getInstance().writeCommand(mCurrentMac, code -> sendFileNameAndSize(mCurrentMac));
                    }


                } else if (c == '1') {

                    // Second digit 1 is the MD5 reply; only a 1 at index 7 starts the packet
                    // upload, and any other value leaves the flow waiting.
                    char result = str.charAt(7);
                    if (result == '1') {
                        // 2. MD5发送应答
                        Logger3.info("onNotify: MD5发送应答, 成功");


                        startOta(mCurrentMac);
                    }

                } else {
                    // Replies with any other second digit, such as 02 and 06, are told apart by
                    // their whole first four bytes.
                    if (str.startsWith("02FFFFFF")) {
                        Logger3.info("onNotify(已发送所有包且MD5校验正确, 下一个)");
                        otaMp3();
                    } else if (str.startsWith("02FFFFFE")) {
                        Logger3.info("onNotify(MD5校验失败)");
                        //  发送所有包且MD5校验错误 （重新升级这个文件）
                        mCurrentOtaMp3FileIndex = mCurrentOtaMp3FileIndex - 1;
                        // Stepping the index back by one makes otaMp3 take the same file again,
                        // e.g. index 2 after sending file 1 becomes 1, and otaMp3 re-takes file 1
                        // and sets it back to 2.
                        otaMp3();
                    } else if (str.startsWith("06000000")) {
                        // 05 00 00 00 [音频名称] 该命令为请求比较两台设备 mp3 所有MD5
                        File file = mOtaFiles.get(mCurrentFileIndex++);
                        // A 06000000 reply answers the 05000000 request from compareMp3File; the
                        // device MD5 follows the first four bytes, and advancing the index here
                        // pairs each reply with the file requested last.
                        String fileMD5 = Md5Util.fileMd5(file);
                        if (str.substring(8).equalsIgnoreCase(fileMD5)) {
                            // 可以比较下一个文件MD5
                            compareMp3File();
                        } else {
                            Logger3.error("MD5错误: " + file.getName());
                            // A mismatched file is queued for upload, and the pass goes on to the
                            // next file.
                            mWaitingOtaFiles.add(file);
                            compareMp3File();
                        }
                        return;
                    }

                }


            }
        });


    }

    private void startOta(String mac) {
        // The bar switches from indeterminate to packet progress once the transfer starts.
        mPb.setIndeterminate(false);
        String absolutePath = mCurrentFile.getAbsolutePath();
        mTvText.setText("G " + mCurrentOtaMp3FileIndex + "/" + mWaitingOtaFiles.size());
        // CallbackDispatcher of kind 2 routes each sent-packet callback to handleComplete.
        OtaManager.getInstance().startOta(mac, new ObjectWrapper(absolutePath), new CallbackDispatcher(2, this));
    }

    private void onOtaTick() {
        // 升级当前进度回调
        float percent = mCurrentPacket++ / (float) mTotalityPacket * 100;
        mPb.setProgress((int) (percent * 100));


        // Only the text is capped at 100; the bar value is not.
        mTvProgressPercent.setText(String.format("%.2f %%", Math.min(100, percent)));
    }

    private void sendMD5(String mac, String fileMD5) {

        mTvText.setText("F");
        Logger3.info("sendMD5() called with: mac = [" + mac + "], fileMD5 = [" + fileMD5 + "]: ");
        // The payload is the 01000000 header followed by the MD5 hex, decoded to bytes.
        byte[] data = HexUtils.fromHex("01000000" + fileMD5);
        mClient.write(mac, vendorChar5, vendorChar6, data, code -> CodeLogger.logCode(code, "onResponse() called with: code = [", "]: "));
        // 0.01, 0.02 and 0.03 percent mark the preparatory steps before packet progress begins.
        mTvProgressPercent.setText(String.format("%.2f %%", 0.03f));

    }

    private void sendFileNameAndSize(String mac) {
        // The device name is the part before the first underscore plus "music.mp3", e.g.
        // "12_a.mp3" becomes "12music.mp3"; compareMp3File uses the same rule, so both requests
        // name the same device file.
        String[] split = mCurrentFile.getName().split("_");
        String mp3FileName = split[0];
        String name = mp3FileName + "music.mp3";
        mTvText.setText("E " + mp3FileName);


        // The payload is the 00000000 header, the name bytes in the platform default charset, and
        // the file checksum as hex passed through AppConstants.padHex with width 8, then decoded.
        byte[] data = SignalParser.concatBytes(SignalParser.concatBytes(HexUtils.fromHex("00000000"), name.getBytes()), HexUtils.fromHex(AppConstants.padHex(8, Long.toHexString(Md5Util.fileChecksum(mCurrentFile.getPath())))));
        mClient.write(mac, vendorChar5, vendorChar6, data, code -> {
            RecyclerUtils.log("sendFileNameAndSize() called with: mac = [", mac, "]: ");
            mTvProgressPercent.setText(String.format("%.2f %%", 0.02f));

        });
    }

    private void compareMp3File() {
        // Reaching the end of mOtaFiles ends a pass: with no mismatches the device gets 0B,
        // notifications stop and OtaFinish is posted; otherwise the queued files upload.
        if (mCurrentFileIndex == mOtaFiles.size()) {
            // finish
            Logger3.info("比较所有Mp3完成");
            if (CollectionUtils.isEmpty(mWaitingOtaFiles)) {
                Logger3.info("所有文件MD5正确, 这个ROXs Mp3文件更新完成");
                // 发送 0B 结束命令
                mWriter.gattClient.write(mCurrentMac, vendorChar5, vendorChar6, HexUtils.fromHex("0B"), code -> {
                });
                mTvText.setText("H");

                unnotify();
                EventBus.getDefault().post(new OtaFinish(mCurrentMac, 1));
            } else {
                // 有升级文件, 开启升级mp3队列
                otaMp3();
            }

            return;
        }


        File file = mOtaFiles.get(mCurrentFileIndex);
        String name = file.getName();
        // Each file name needs an underscore, since the log below reads the second part after
        // splitting.
        String substring = name.split("_")[0];
        mTvText.setText("C " + substring);
        Logger3.info(substring + "---" + name.split("_")[1]);
        // This asks the device for the MD5 of its copy; the answer comes back as a 06000000
        // notification.
        byte[] concatBytes1 = SignalParser.concatBytes(HexUtils.fromHex("05000000"), (substring + "music.mp3").getBytes());
        mClient.write(mCurrentMac, vendorChar5, vendorChar6, concatBytes1, code -> {
        });
    }

    private void otaMp3() {
        // Once the queue is exhausted, all indices reset and the compare pass starts over, so
        // uploaded files are checked again until a pass finds no mismatch.
        if (mCurrentOtaMp3FileIndex == mWaitingOtaFiles.size()) {
            mWaitingOtaFiles.clear();
            mCurrentOtaMp3FileIndex = 0;
            Logger3.info("otaMp3() called: 此ROXs所有MP3升级完成, 重新校验两端文件MD5");
            mCurrentFileIndex = 0;
            compareMp3File();
            return;
        }

        mTvText.setText("D " + mCurrentOtaMp3FileIndex);
        mCurrentPacket = 3;

        mCurrentFile = mWaitingOtaFiles.get(mCurrentOtaMp3FileIndex++);
        // Files shorter than 16 bytes give a total of zero here.
        mTotalityPacket = mCurrentFile.length() / 16;
        // The reply to writeCommand goes to onOtaMp3Ack, which sends the name and size.
        OtaManager.getInstance().writeCommand(mCurrentMac, this::onOtaMp3Ack);
    }

    private void onOtaMp3Ack(int code) {
        sendFileNameAndSize(mCurrentMac);
        mTvProgressPercent.setText(String.format("%.2f %%", 0.01f));

    }

    @Override
    public void onBackPressedSupport() {
        // Back is routed to the same confirmation prompt as Quit.
        popupTips();
    }

    @Subscribe
    public void onOtaAllFinish(OtaAllFinish event) {
        // Closes without setting a result, unlike quit.
        finish();
    }

    private void popupTips() {
        setTheme(R.style.AppTheme_Translucent);
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.quit_upgrade));
        builder.setButtonColor(1);
        final PromptDialog dialog = (PromptDialog) builder.create();
        // Not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.confirm), view -> onPromptQuit(dialog, view));
        dialog.setNegativeButton(getString(R.string.cancel), view -> onPromptDismiss(dialog, view));
        dialog.show(getSupportFragmentManager());
    }

    private static void onPromptDismiss(PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    private void onPromptQuit(PromptDialog dialog, View view) {
        quit();
        dialog.dismissAllowingStateLoss();
    }

    private void quit() {
        Intent intent = new Intent();
        // The caller gets the MAC of the device being updated together with RESULT_OK.
        intent.putExtra("current_ota_mac", mCurrentMac);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** CallbackDispatcher (kind 2) calls this for each OTA packet sent. */
    public static void handleComplete(MlvUpdateDialogActivity activity) {
        // Advances the progress by one packet on the activity the dispatcher passes in.
        activity.onOtaTick();
    }

    /** ActivityCommandRouter (command 2): the reply to a write is only logged. */
    public static void onCommandResult(int code) {
        CodeLogger.logCode(code, "onResponse() called with: code = [", "]: ");
    }
}
