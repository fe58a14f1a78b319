/*
 * Base for setting screens that drive host devices through mNRF24Writer and react to sub-device
 * reports delivered as SubControlMsgReceived events. doAction switches all hosts on and calls the
 * readyToComplete hook, and onStart does the same once after stop() has run. stop() returns the
 * hosts to default mode and sets mPairPage, which is the state those two methods share. Incoming
 * messages are hex-encoded, filtered on a mode field and routed by their first byte to no-op
 * notify hooks. Subclasses override the hooks they need, and each hook receives the sender's MAC
 * and a parsed location.
 */
package com.obdadex.roxs2.activity.game.base;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.hex.HexUtils;
import app.log.Logger3;

import app.icon.EventMessages;

import android.view.WindowManager;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.game.Game;

import java.util.List;

public abstract class BaseNRF24SettingActivity extends BaseBleActivity {
    protected List<HostRoxs> mHostRoxsList;
    protected final Game mGame;

    /**
     * Set by stop and cleared by onStart, which re-enables the hosts only once per stop.
     */
    private boolean mPairPage;

    /**
     * Both fields are read from App.instance when the activity object is constructed, not at
     * onCreate, so they must be set before the screen is launched.
     */
    public BaseNRF24SettingActivity() {
        mHostRoxsList = App.instance.hostRoxsList;
        mGame = App.instance.game;
    }

    public void stop() {
        // Set before stopping the hosts so the next onStart restarts them.
        mPairPage = true;
        mNRF24Writer.stopAllHosts();
        mNRF24Writer.sendModeDefault();
    }

    public void readyToComplete() {
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    public void initPre() {
        // 防止游戏期间锁屏,不能控制游戏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void doAction() {
        // super runs first, then the hosts are switched on before the subclass hook.
        super.doAction();
        mNRF24Writer.setAllHostsModeOn();
        readyToComplete();
    }

    @Override
    public void register() {
        // Required for onSubControlMsgReceived to receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 从配对页面返回后重新开始
        if (mPairPage) {
            mPairPage = false;
            mNRF24Writer.setAllHostsModeOn();
            readyToComplete();
        }
    }

    @Subscribe
    public void onSubControlMsgReceived(SubControlMsgReceived subControlMsgReceived) {
        String mac = subControlMsgReceived.getMac();
        byte[] value = subControlMsgReceived.getValue();
        String msg = HexUtils.bytesToHex(value, true);
        Logger3.debug("[子网控制接口], value = [" + msg + "]: ");

        // Characters 38–39 of the hex text select the mode; a hex string shorter than 40
        // characters makes substring throw StringIndexOutOfBoundsException, and the comparison
        // with "0b" is case-sensitive.
        String commandMode = msg.substring(38, 40);     // 操控模式
        if ("0b".equals(commandMode)) {
            String location = msg.substring(36, 38);  // 地址
            // The two characters before the mode are read as base 16, e.g. "0a" gives 10, and
            // passed to every hook as its int argument.
            int loc = Integer.parseInt(location, 16);
            if (value.length > 0) {
                // The first raw byte picks the hook; unlisted values reach default and are only
                // logged below.
                switch (value[0]) {
                    case (byte) 0x00: {
                        onLedTimeOutNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x01: {
                        onLed2TimeOutNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x02: {
                        onTapNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x03: {
                        onTapTimeOutNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x04: {
                        onBalanceErrorNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x05: {
                        onBalanceSuccessNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x06: {
                        onThrowNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x07: {
                        onRollUpNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x08: {
                        onVerticalNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x09: {
                        onRollDownNotify(mac, loc);
                        break;
                    }
                    case (byte) 0x35: {
                        onWindowRangeDetected(mac, loc);
                        break;
                    }
                    case (byte) 0x36: {
                        onWindowRangeTimeout(mac, loc);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Logged for every "0b" message, matched or not.
            Logger3.debug("notifySubControl(子设备: " + loc + " ) called with: value = [" + EventMessages.getInstance().getMessage(value[0]) + "]");
        }
    }

    /**
     * Each hook defaults to a no-op; value holds the parsed location, not the event byte.
     */
    public void onLedTimeOutNotify(String mac, int value) {
    }

    public void onLed2TimeOutNotify(String mac, int value) {
    }

    public void onTapNotify(String mac, int value) {
    }

    public void onTapTimeOutNotify(String mac, int value) {
    }

    public void onBalanceErrorNotify(String mac, int value) {
    }

    public void onBalanceSuccessNotify(String mac, int value) {
    }

    public void onThrowNotify(String mac, int value) {
    }

    public void onRollUpNotify(String mac, int value) {
    }

    public void onVerticalNotify(String mac, int value) {
    }

    public void onRollDownNotify(String mac, int value) {
    }

    public void onWindowRangeDetected(String mac, int value) {
    }

    public void onWindowRangeTimeout(String mac, int value) {
    }
}
