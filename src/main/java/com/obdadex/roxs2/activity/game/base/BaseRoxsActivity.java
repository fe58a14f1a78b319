/*
 * Abstract activity base for a game that drives connected host and sub devices over Bluetooth LE
 * and reacts to their notifications. Device events arrive through EventBus subscriptions and are
 * routed, by the first byte of each payload, to overridable hook methods that subclasses fill in.
 * The start sequence runs in a fixed order: initData picks the first host, getRoxs collects awake
 * sub MACs and records the notify type, and prepareStartGame checks the device count before
 * startGame configures the hardware. RFID scan results are matched to athletes only after a scan
 * has been requested, and a local MediaPlayer plays sound resources until unRegister releases it.
 */
package com.obdadex.roxs2.activity.game.base;

import app.ble.BleUuids;
import app.ble.HostRoxsHelper;

import com.inuker.bluetooth.library.BluetoothClient;

import app.mivoro.ChannelData;
import app.mivoro.DisplayPacket;
import app.mivoro.LedModePacket;
import app.mivoro.LedPacket;
import app.mivoro.SoundPacket;
import app.mivoro.VolumePacket;
import app.mivoro.SignedAuthPacket;

import app.icon.EventMessages;
import app.icon.KeyResourceMap;

import app.collection.CollectionUtils;
import app.hex.HexUtils;
import app.layout.RecyclerLayoutHelper;
import logging.CodeLogger;
import app.log.Logger3;
import app.prefs.PrefsHolder;
import app.ui.ToastHolder;
import app.recycler.RecyclerUtils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.EventMsgReceived;
import com.obdadex.roxs2.model.event.RfidMsgReceived;
import com.obdadex.roxs2.model.event.SessionOnResume;
import com.obdadex.roxs2.model.event.SessionStopGameAfter;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.event.SubRoxsConnected;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.TapSensitivityHighG;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseRoxsActivity extends BaseVolumeActivity {

    public static final String CARD_PREFIX = "003";
    public static final int CARD_SPLIT_LENGTH = 3;

    /**
     * Shared Bluetooth client taken from the helper when the activity is created, so every
     * instance uses the same manager.
     */
    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    /**
     * Kept protected so subclasses can use one generator instead of creating their own.
     */
    protected final Random mRandom = new Random();
    /**
     * 音效
     */
    private MediaPlayer mMediaPlayer;
    /**
     * MAC of the first host in the inherited host list, set in initData; it is the default target
     * of the no-argument listenFor methods, and prepareStartGame refuses to start while it is
     * null.
     */
    protected String mCurrentRoxMac;
    /**
     * RFID通知类型
     */
    private int mNotifyType;
    /**
     * Chosen by startGame: when true the high-G sensitivity preset is sent, otherwise all hosts
     * are switched to mode on.
     */
    protected boolean mHighG;
    protected TapSensitivityHighG mHighGSensitivity;

    // 上次刷卡广播的uid
    private final long mCardNotifyLastTime = 0;
    private final String mCardNotifyLastUid = "";

    /**
     * 是否正在扫描卡
     */
    private boolean _scanToStart = false;

    /**
     * Each no-argument listenFor method sends a fixed display packet to mCurrentRoxMac, so it only
     * works after initData has found a host.
     */
    public void listenForTap() {
        listenForTap(mCurrentRoxMac, new DisplayPacket("01"));
    }

    public void listenForRollDown() {
        listenForRollDown(mCurrentRoxMac, new DisplayPacket("05"));
    }

    public void listenForVertical() {
        listenForVertical(mCurrentRoxMac, new DisplayPacket("04"));

    }

    public void listenForThrow() {
        listenForThrow(mCurrentRoxMac, new DisplayPacket("03"));
    }

    private static void logListenForTapCode(final int code) {
    }

    private static void logListenForRollDownCode(final int code) {
    }

    private static void logListenForVerticalCode(final int code) {
    }

    public static void logListenForThrowCode(final int code) {
    }

    public static void logListenForBalanceCode(final int code) {
    }

    /**
     * The listenFor methods with arguments send the packet through the inherited writer; their
     * result callbacks take the status code and do nothing with it.
     */
    public void listenForTap(final String roxsMac, final DisplayPacket packet) {
        mWriter.sendPacket(roxsMac, packet, BaseRoxsActivity::logListenForTapCode);
    }

    public void onTapNotify(final String mac) {
    }

    public void listenForBalance(final String roxsMac, final DisplayPacket packet) {
        mWriter.sendPacket(roxsMac, packet, BaseRoxsActivity::logListenForBalanceCode);
    }

    public void listenForRollDown(final String roxsMac, final DisplayPacket packet) {
        mWriter.sendPacket(roxsMac, packet, BaseRoxsActivity::logListenForRollDownCode);
    }

    public void listenForVertical(final String roxsMac, final DisplayPacket packet) {
        mWriter.sendPacket(roxsMac, packet, BaseRoxsActivity::logListenForVerticalCode);
    }

    public void listenForThrow(final String roxsMac, final DisplayPacket packet) {
        mWriter.sendPacket(roxsMac, packet, BaseRoxsActivity::logListenForThrowCode);
    }


    /**
     * The one-argument notify hooks are called by onEventMsgReceived, and the two-argument hooks,
     * which also get the sub-device index, are called by onSubControlMsgReceived; every default
     * does nothing and subclasses override the events they need.
     */
    public void onLedTimeOutNotify(final String mac) {
    }


    public void onTapTimeOutNotify(final String mac) {
    }

    public void onBalanceSuccessNotify(final String mac) {
        // Override by subclasses
    }

    public void onBalanceErrorNotify(final String mac) {
    }

    public void onThrowNotify(final String mac) {
    }

    public void onRollUpNotify(final String mac) {
    }

    public void onVerticalNotify(final String mac) {
    }

    public void onRollDownNotify(final String mac) {
    }

    public void onWindowRangeDetected(final String mac, final int index) {
    }

    public void onWindowRangeTimeout(final String mac, final int index) {
    }

    public void onLedTimeOutNotify(final String mac, final int index) {
    }

    public void onLed2TimeOutNotify(final String mac, final int index) {

    }

    public void onLed2TimeOutNotify(final String mac) {

    }

    public void onTapNotify(final String mac, final int index) {
    }

    public void onTapTimeOutNotify(final String mac, final int index) {
    }

    public void onBalanceSuccessNotify(final String mac, final int index) {
    }

    public void onBalanceErrorNotify(final String mac, final int index) {
    }

    public void onThrowNotify(final String mac, final int index) {
    }

    public void onRollUpNotify(final String mac, final int index) {
    }

    public void onVerticalNotify(final String mac, final int index) {
    }

    public void onRollDownNotify(final String mac, final int index) {
    }

    @Override
    public void readyToComplete() {
        // Saves a game event with code 100; startGame calls this when no session is running, and
        // onSessionOnResume calls it when one is.
        new GameEvent(100).save();
    }

    @Override
    public void initData() {
        // The superclass runs first so the host list exists before the first host's MAC is read
        // from it.
        super.initData();
        // If there are no hosts, mCurrentRoxMac stays null and prepareStartGame later shows the
        // disconnected dialog instead of starting.
        if (!CollectionUtils.isEmpty(mHostRoxsList)) {
            mCurrentRoxMac = mHostRoxsList.get(0).mac;
        }
        // The player is created here and released in unRegister; switchMp3 does nothing while it
        // is null.
        mMediaPlayer = new MediaPlayer();
    }

    public void prepareStartGame() {
        // Both checks must pass: a current host MAC must exist and enough awake sub devices must
        // be collected. For example, with a minimum of 4 and only 3 devices in mRoxs, the dialog
        // is shown.
        if (mCurrentRoxMac != null && mRoxs.size() >= mGame.getGameRequirements().getMinDeviceCount()) {
            startGame();
        } else {
            popupDisconnectedDialog();
        }
    }

    @Subscribe
    public void onSubControlMsgReceived(final SubControlMsgReceived event) {
        final String mac = event.getMac();
        final byte[] value = event.getValue();
        // The hex text must be at least 40 characters, because the event code and index are cut
        // from fixed positions and shorter input makes substring throw.
        final String msg = HexUtils.bytesToHex(value, true);
        Logger3.log("[子网控制接口], value = [" + msg + "]: ");

        // 检查事件代码
        if (!"0b".equals(msg.substring(38, 40))) {
            return;
        }

        // The sub-device index is the hex byte just before the event code; for example "0a" there
        // gives index 10.
        final int index = Integer.parseInt(msg.substring(36, 38), 16);

        // Dispatch event
        if (value.length > 0) {
            // The first raw byte chooses the hook; any code without a case, such as 0x0a, is only
            // logged below.
            switch (value[0]) {
                case 0:
                    onLedTimeOutNotify(mac, index);
                    break;
                case 1:
                    onLed2TimeOutNotify(mac, index);
                    break;
                case 2:
                    onTapNotify(mac, index);
                    break;
                case 3:
                    onTapTimeOutNotify(mac, index);
                    break;
                case 4:
                    onBalanceErrorNotify(mac, index);
                    break;
                case 5:
                    onBalanceSuccessNotify(mac, index);
                    break;
                case 6:
                    onThrowNotify(mac, index);
                    break;
                case 7:
                    onRollUpNotify(mac, index);
                    break;
                case 8:
                    onVerticalNotify(mac, index);
                    break;
                case 9:
                    onRollDownNotify(mac, index);
                    break;
                case 0x35:
                    onWindowRangeDetected(mac, index);
                    break;
                case 0x36:
                    onWindowRangeTimeout(mac, index);
                    break;
            }
        }

        String log = new StringBuilder()
                .append(RecyclerLayoutHelper.formatSubControl(index, "notifySubControl(子设备: ", " ) called with: value = ["))
                .append(EventMessages.getInstance().getMessage(value[0]))
                .append("]")
                .toString();
        Logger3.log(log);
    }

    @Override
    public List<HostRoxs> getHostRoxs() {
        // Returns a new list copied from the application-wide host list, so removals made on this
        // activity's list leave the shared one unchanged.
        return new ArrayList<>(App.instance.hostRoxsList);
    }

    @Override
    public List<String> getRoxs() {
        // Side effect: the notify type is stored here, so getRoxs must run before startGame and
        // reconnection read mNotifyType.
        mNotifyType = mGame.getNotifyType();
        final List<String> macs = new ArrayList<>();
        for (HostRoxs host : mHostRoxsList) {
            for (SubRoxs sub : host.subRoxsList) {
                // Dozing sub devices are left out, so they count neither toward the minimum in
                // prepareStartGame nor for RFID opening in startGame.
                if (!sub.doze) {
                    macs.add(sub.mac);
                }
            }
        }
        return macs;
    }

    @Override
    public void startGame() {
        if (mHighG) {
            mNRF24Writer.sendHighGSensitivity(mHighGSensitivity);
        } else {
            mNRF24Writer.setAllHostsModeOn();
        }

        // Notify types 0 and 2 use the RFID reader, so it is opened on every collected device;
        // other types skip it.
        if (mNotifyType == 0 || mNotifyType == 2) {
            for (String mac : mRoxs) {
                openRfid(mac);
            }
        }

        // Without a running session the start is recorded at once; with one, onSessionOnResume
        // records it later.
        if (!isSessionStart) {
            readyToComplete();
        }
    }

    @Override
    public void doAction() {
        prepareStartGame();
    }

    public boolean onGameOverAllRox() {
        return false;
    }

    @Override
    public void stopGame(final String initiativeMac) {
        // The superclass stop runs first; with no hosts the method returns, so no hardware command
        // and no SessionStopGameAfter event are sent.
        super.stopGame(initiativeMac);
        if (CollectionUtils.isEmpty(mHostRoxsList)) {
            return;
        }

        // onGameOverAllRox returns false by default, so only subclasses that override it send the
        // signed packet on channel 255 to every host; all others just reapply the volume.
        if (onGameOverAllRox()) {
            for (HostRoxs host : mNRF24Writer.hosts) {
                final ChannelData channel = new ChannelData(255, "0c");
                final SignedAuthPacket packet = new SignedAuthPacket();
                packet.head = "09";
                packet.body = "00";
                packet.tail = "00000100000000";
                packet.key = channel;
                mNRF24Writer.writePacket(host.mac, packet, code -> {
                });
            }
        } else {
            mNRF24Writer.applyVolume();
        }

        if (isSessionStart) {
            // The event carries true when the game ended by itself and false when the player quit.
            EventBus.getDefault().post(new SessionStopGameAfter(!isInitiativeQuit));
        }
    }

    /**
     * @param group 组
     */
    public void groupLedMp3(final GameGroup group) {
        // A game the player quit on purpose gets no end-of-round light or sound.
        if (isInitiativeQuit) {
            return;
        }

        _groupLedMp3(group, true);
    }

    public int getGameOverMp3Num() {
        // Sound number played at game over, used by both gameOverMp3 and _groupLedMp3; subclasses
        // may override it.
        return 27;
    }

    public void _groupLedMp3(final GameGroup group, final boolean byEnter) {
        // The saved volume, 18 when nothing is stored, decides the branch: 0 sends light only, any
        // other value sends light plus sound.
        final int volume = PrefsHolder.get("").prefs.getInt("volume", 18);
        final String color = getEndRoundLedColor(group);
        if (volume == 0) {
            for (SubRoxs sub : group.subRoxsList) {
                // In silent mode each sub device gets an LED packet on channel "06", written as a
                // packet through the NRF24 writer.
                final ChannelData channel = new ChannelData(sub.index, "06");
                final LedPacket packet = new LedPacket();
                packet.mode = "02";
                packet.rgb = color;
                packet.freq = 10;
                packet.lightLevel = 100;
                packet.lightStart = 20;
                packet.lightEnd = 100;
                packet.time = 30;
                packet.ledBehavior = "FF";
                packet.mp3Behavior = "FF";
                packet.level = "00";
                packet.subnetControl = channel;
                mNRF24Writer.writePacket(sub.hostMac, packet, BaseRoxsActivity::logGroupLedMp3Ack);
            }
        } else {
            final boolean allRoxProX = mGame.isAllRoxProX();
            // The sound loops on its own only for calls not made on entry and games that are not
            // all ProX; groupLedMp3 passes byEnter true, so its sound always has autoAdjust false.
            final boolean continuous = !byEnter && !allRoxProX;
            for (SubRoxs sub : group.subRoxsList) {
                // With sound on, the channel is "80" and one buffer carries both commands: the LED
                // payload with the 4-byte volume payload laid over it.
                final ChannelData channel = new ChannelData(sub.index, "80");
                final LedPacket ledPacket = new LedPacket();
                ledPacket.mode = "02";
                ledPacket.rgb = color;
                ledPacket.freq = 10;
                ledPacket.lightLevel = 100;
                ledPacket.lightStart = 20;
                ledPacket.lightEnd = 100;
                ledPacket.time = 30;
                ledPacket.ledBehavior = "FF";
                ledPacket.mp3Behavior = "FF";
                ledPacket.level = "00";
                ledPacket.subnetControl = channel;
                final VolumePacket mp3Packet = new VolumePacket(getGameOverMp3Num(), "00");
                mp3Packet.autoAdjust = continuous;
                final byte[] data = ledPacket.getPayload();
                // 声音指令写入 LED 数据的第 13~16 字节
                System.arraycopy(mp3Packet.getPayload(), 0, data, 13, 4);
                // The merged bytes go straight to the sub-control characteristic of the sub
                // device's host rather than through writePacket.
                mNRF24Writer.bleWriter.write(sub.hostMac, BleUuids.SERVICE, BleUuids.SUB_CONTROL, data,
                        BaseRoxsActivity::logGroupLedMp3Nack);
            }
        }
    }

    public static void logGroupLedMp3Ack(final int position) {
    }

    private static void logGroupLedMp3Nack(final int position) {
    }

    /**
     * Override this to return your own color.
     *
     * @param group Group Info
     * @return Background Color of EndRound
     */
    public String getEndRoundLedColor(final GameGroup group) {
        // Default end-of-round LED colour as RGB hex; subclasses may return a colour per group.
        return "DEBCD4";
    }

    private void gameOverLed(final String macAddress) {
        // Sends the game-over LED mode packet to one device, using the same colour as the default
        // end-of-round colour.
        mWriter.sendPacket(macAddress,
                new LedModePacket("DEBCD4", 10, 30),
                BaseRoxsActivity::logGameOverLedCode);
    }

    public static void logGameOverLedCode(final int code) {
        CodeLogger.log(code, "gameOverLed() called with: code = [", "]: ");
    }

    private void gameOverMp3(final String macAddress) {
        mWriter.sendPacket(macAddress,
                new SoundPacket(getGameOverMp3Num(), "04"),
                BaseRoxsActivity::logGameOverMp3Code);
    }

    private static void logGameOverMp3Code(final int code) {
        CodeLogger.log(code, "gameOverMp3() called with: code = [", "]: ");
    }

    public void switchMp3(final int mp3Id) {
        switchMp3(mp3Id, false);
    }

    public void switchMp3(final int mp3Id, final boolean isLoop) {
        // Sound id 255 means no sound and returns before the current playback is touched.
        if (mp3Id == 255) {
            return;
        }

        if (mMediaPlayer == null) {
            return;
        }

        // Stop and reset put the player back to idle, which setDataSource requires before a new
        // source can be loaded.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        try {
            // The resource map is created lazily with double-checked locking, so concurrent first
            // calls build only one instance.
            if (KeyResourceMap.instance == null) {
                synchronized (KeyResourceMap.class) {
                    if (KeyResourceMap.instance == null) {
                        KeyResourceMap.instance = new KeyResourceMap();
                    }
                }
            }
            final int rawId = KeyResourceMap.instance.resIds.get(mp3Id);
            // The sound is loaded from the app's raw resources through an android.resource URI;
            // prepare blocks until it is ready.
            mMediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + rawId));
            mMediaPlayer.prepare();
        } catch (IOException e) {
            // On a load failure one shared toast is reused, so repeated errors update its text
            // instead of stacking new toasts, and playback is not started.
            if (ToastHolder.toast == null) {
                ToastHolder.toast = Toast.makeText(App.instance, "Play Error!", Toast.LENGTH_SHORT);
            }
            ToastHolder.toast.setText("Play Error!");
            ToastHolder.toast.show();
            Logger3.error("switchMp3() called with: mp3RawId = [" + mp3Id + "]", e);
            return;
        }

        mMediaPlayer.setLooping(isLoop);
        mMediaPlayer.start();
    }

    @Override
    public void unRegister() {
        // After release the field is set to null, so later switchMp3 calls return early instead of
        // using a released player.
        super.unRegister();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void onSubRoxsConnected(SubRoxs subRoxs) {
    }

    public void onSubRoxsDisconnected(SubRoxs subRoxs) {

    }

    /**
     * The EventBus handlers for connection changes only unwrap the event and pass the sub device
     * to the overridable hooks above.
     */
    @Subscribe
    public void onSubRoxsConnected(SubRoxsConnected event) {
        onSubRoxsConnected(event.getSubRoxs());
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        onSubRoxsDisconnected(event.getSubRoxs());
    }

    public void sendRfidScanCmd(GameGroup group) {
        // Only the group's available readers are sent the scan command.
        for (final SubRoxs sub : group.getAvailableReaderList()) {
            sendRfidScanCmdSubRox(sub);
        }
    }

    public void sendRfidScanCmdAllRox(List<? extends GameGroup> groups) {
        // Enables card handling in onRfidReceived before any command is sent, so an early card
        // read is not dropped.
        this._scanToStart = true;
        final List<SubRoxs> mSubRoxsList = new ArrayList<>();
        for (final GameGroup group : groups) {
            mSubRoxsList.addAll(group.getAvailableReaderList());
        }

        // If no group has an available reader, the blocking reader dialog is shown instead of
        // sending commands.
        if (CollectionUtils.isEmpty(mSubRoxsList)) {
            popupReaderNotConnected();
        } else {
            sendRfidScanCmd(mSubRoxsList);
        }
    }

    public void popupReaderNotConnected() {
        final PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.text_alert_title));
        builder.setMessage2(getString(R.string.text_alert_content_reader_state));
        final PromptDialog dialog = (PromptDialog) builder.create();

        // The dialog cannot be dismissed without pressing the button, which stops the game and
        // leaves the page.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.text_done), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopupReaderNotConnectedClick(dialog, view);
            }
        });

        dialog.show(getSupportFragmentManager());
    }

    public void sendRfidScanCmd(List<SubRoxs> mSubRoxsList) {
        for (final SubRoxs sub : mSubRoxsList) {
            sendRfidScanCmdSubRox(sub);
        }
    }

    public void sendRfidScanCmdSubRox(final SubRoxs sub) {
        // Each reader gets two commands in order: a green brightness setting, then its identifier.
        mNRF24Writer.setSubGreenBright(sub);
        mNRF24Writer.sendSubIdentifier(sub);
    }

    public void openRfid(final String macAddress) {
        // Writes one byte to the RFID control characteristic: 0x01 here turns reading on, and
        // closeRfid writes 0x00 to turn it off.
        mWriter.gattClient.write(macAddress, BleUuids.SERVICE, BleUuids.RFID_CONTROL,
                HexUtils.hexToBytes("01"),
                BaseRoxsActivity::logOpenRfidCode);
    }

    public static void logOpenRfidCode(final int code) {
        CodeLogger.log(code, "openRfid() called with: code = [", "]: ");
    }

    public void closeRfid(final String macAddress) {
        mWriter.gattClient.write(macAddress, BleUuids.SERVICE, BleUuids.RFID_CONTROL,
                HexUtils.hexToBytes("00"),
                BaseRoxsActivity::logCloseRfidCode);
    }

    private static void logCloseRfidCode(final int code) {
        CodeLogger.log(code, "closeRfid() called with: code = [", "]: ");
    }

    public static void logCloseGyroCode(final int code) {
        CodeLogger.log(code, "closeGyro() called with: code = [", "]: ");
    }

    private void closeGyro(final String macAddress) {
        mWriter.sendPauseCommand(macAddress, BaseRoxsActivity::logCloseGyroCode);
    }

    private static void logCloseGameModeCode(final int code) {
        CodeLogger.log(code, "closeGameMode() called with: code = [", "]: ");
    }

    // Bridges of the write-result router: the game-mode close and open results.
    public static void onResultCode(final int code) {
        logCloseGameModeCode(code);
    }

    public static void onStatusCode(final int code) {
        logOpenGameModeCode(code);
    }

    private void closeGameMode(final String macAddress) {
        mWriter.sendDisconnectCommand(macAddress, BaseRoxsActivity::logCloseGameModeCode);
    }

    private static void logOpenGameModeCode(final int code) {
        CodeLogger.log(code, "openGameMode() called with: code = [", "]: ");
    }

    private void openGameMode(final String macAddress) {
        mWriter.sendStartCommand(macAddress, BaseRoxsActivity::logOpenGameModeCode);
    }

    public void reconnection(final String mac) {
        // After a device reconnects during a game, game mode is reopened and, for notify types 0
        // and 2, RFID as well, as in startGame.
        RecyclerUtils.logJoined("reconnection(游戏中断线重连) called with: mac = [", mac, "]: ");
        openGameMode(mac);
        if (mNotifyType == 0 || mNotifyType == 2) {
            openRfid(mac);
        }
    }

    private PromptDialog mRfidNotMatchedNoNetworkDialog;

    private void onRfidNotMatchedNoNetwork() {
        // The dialog is built once and reused, and a call made while it is showing returns without
        // showing it again.
        if (mRfidNotMatchedNoNetworkDialog == null) {
            final PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setTitle2(getString(R.string.warning));
            builder.setMessage2(getString(R.string.rfid_not_match_no_network));
            mRfidNotMatchedNoNetworkDialog = (PromptDialog) builder.create();
            mRfidNotMatchedNoNetworkDialog.setCancelable(false);
            mRfidNotMatchedNoNetworkDialog.setPositiveButton(getString(R.string.text_done), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRfidNotMatchedNoNetworkClick(v);
                }
            });
        }

        final Dialog dialog = mRfidNotMatchedNoNetworkDialog.getDialog();
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        mRfidNotMatchedNoNetworkDialog.show(getSupportFragmentManager());
    }

    private void onRfidNotMatchedNoNetworkClick(View v) {
        mRfidNotMatchedNoNetworkDialog.dismissAllowingStateLoss();
    }

    private void dismissRfidNotMatchedNoNetworkDialog() {
        // Dismisses only when the dialog exists, is showing and the fragment state is not saved
        // yet.
        if (mRfidNotMatchedNoNetworkDialog != null && mRfidNotMatchedNoNetworkDialog.getDialog() != null && mRfidNotMatchedNoNetworkDialog.getDialog().isShowing() && !mRfidNotMatchedNoNetworkDialog.isStateSaved()) {
            mRfidNotMatchedNoNetworkDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 读卡器刷卡回调，按卡号匹配运动员
     *
     * @param event 刷卡事件
     */
    @Subscribe
    public void onRfidReceived(final RfidMsgReceived event) {
        // Card reads arrive only after sendRfidScanCmdAllRox has set the flag; earlier reads are
        // logged as unexpected and ignored.
        if (!_scanToStart) {
            Logger3.warn("[unexpected] onRfidReceived() called with: event = [" + event + "]: ");
            return;
        }

        final String mac = event.getMac();
        final String uid = event.getSn10();
        final int value = event.getIndex();
        SubRoxs sub = null;
        // The labelled break leaves both loops at the first reader on the matching host whose
        // index equals the event index; if none matches, sub stays null and is passed on as null.
        search:
        for (final HostRoxs host : mHostRoxsList) {
            if (host.mac.equals(mac)) {
                for (final SubRoxs _sub : host.readerList) {
                    if (_sub.index == value) {
                        sub = _sub;
                        break search;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(uid)) {
            // The card's serial number is looked up in the application-wide serial-to-athlete map;
            // an empty result means the card is not registered.
            final String athleteId = App.instance.devSnToId.get(uid);
            Logger3.log("athleteId: " + athleteId);
            if (!TextUtils.isEmpty(athleteId)) {
                onRfidMatched(mac, value, athleteId, uid);
                // A matched read sets the reader's volume to 26 and closes any open no-network
                // dialog.
                final int readerVolume = 26;
                mNRF24Writer.setSubVolume(sub, readerVolume);
                dismissRfidNotMatchedNoNetworkDialog();
            } else {
                onRfidNotMatched(mac, value, sub);
                NetworkInfo info = null;
                // When the card is not matched, the dialog is shown only if there is no active
                // network or it is not connected.
                final ConnectivityManager manager = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    info = manager.getActiveNetworkInfo();
                }
                if (info == null || !info.isConnected()) {
                    onRfidNotMatchedNoNetwork();
                }
            }
        } else {
            Logger3.debug("sn is empty");
        }
    }

    public void onRfidMatched(String mac, int index, String athleteId, String uid) {
    }

    public void onRfidNotMatched(String mac, int index, SubRoxs sub) {
    }

    private void onPopupReaderNotConnectedClick(PromptDialog dialog, View view) {
        isGoHome = true;
        stopGame("disconnect");
        goHomePage();
        dialog.dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisconnected(BleDisconnected event) {
        // Runs on the main thread because handleDisconnect may change the UI; the drop is first
        // saved as a game event with code 110.
        Logger3.log("onBleDisconnected() called with: event = [游戏中掉线]");
        final String mac = event.getMac();
        new GameEvent(110, mac).save();

        // The MAC is checked against both lists, so a MAC found in both runs handleDisconnect
        // twice.
        if (mRoxs.contains(mac)) {
            mRoxs.remove(mac);
            handleDisconnect(mac);
        }
        // Removal by a new HostRoxs depends on HostRoxs.equals treating two instances with the
        // same MAC as equal.
        if (mHostRoxsList.contains(new HostRoxs(mac))) {
            mHostRoxsList.remove(new HostRoxs(mac));
            handleDisconnect(mac);
        }
    }

    @Subscribe
    public void onEventMsgReceived(final EventMsgReceived event) {
        final String mac = event.getMac();
        final byte[] value = event.getValue();

        if (value.length > 0) {
            // Same code table as onSubControlMsgReceived, but without an index; code 0x0a instead
            // passes the whole payload as hex to onAccelDataNotify.
            switch (value[0]) {
                case 0:
                    onLedTimeOutNotify(mac);
                    break;
                case 1:
                    onLed2TimeOutNotify(mac);
                    break;
                case 2:
                    onTapNotify(mac);
                    break;
                case 3:
                    onTapTimeOutNotify(mac);
                    break;
                case 4:
                    onBalanceErrorNotify(mac);
                    break;
                case 5:
                    onBalanceSuccessNotify(mac);
                    break;
                case 6:
                    onThrowNotify(mac);
                    break;
                case 7:
                    onRollUpNotify(mac);
                    break;
                case 8:
                    onVerticalNotify(mac);
                    break;
                case 9:
                    onRollDownNotify(mac);
                    break;
                case 0x0a:
                    final String vector = HexUtils.bytesToHex(value, true);
                    onAccelDataNotify(mac, vector);
                    break;
            }
        }

        // Logged for every non-empty event, including codes with no callback.
        if (value.length > 0) {
            Logger3.log("onNotify() called with: value = [" + EventMessages.getInstance().getMessage(value[0]) + "]");
        }
    }

    /**
     * @param mac         MAC
     * @param accelVector 加速度数据
     */
    public void onAccelDataNotify(String mac, String accelVector) {

    }

    @Subscribe
    public void onSessionOnResume(SessionOnResume resume) {
        // A session resume records the start event only when a session is running.
        if (isSessionStart) {
            readyToComplete();
        }
    }

    public void _RefreshViewHolder() {
        // View holders are rebound only while a session is running; doBindViewHolder does nothing
        // by default.
        if (isSessionStart) {
            doBindViewHolder();
        }
    }

    public void doBindViewHolder() {
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    public abstract void nextPage();
}
