/*
 * Activity base that gives subclasses three BLE helpers. Each helper is taken from its shared
 * accessor when the Activity is constructed, and the layout choice stays abstract.
 */
package com.obdadex.roxs2.base;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 基类Activity, 提供Ble相关功能
 */
public abstract class BaseBleActivity extends BaseContentActivity {

    /**
     * Read once per instance at construction, so each Activity holds whatever the shared accessor
     * returned at that moment.
     */
    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    protected final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    @Override
    public abstract int getLayoutResId();

}
