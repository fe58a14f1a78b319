/*
 * Fragment counterpart of BaseBleActivity. On construction it captures the same three BLE helpers
 * from their shared accessors and exposes the command sender publicly.
 */
package com.obdadex.roxs2.base;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 基类Fragment, 提供Ble相关功能
 */
public abstract class BaseBleFragment extends BasePopFragment {

    protected final BluetoothClient mClient = HostRoxsHelper.getManager();
    /**
     * Unlike the other two helpers this field is public, so code outside the fragment subclass can
     * send through it.
     */
    public final BleCommandSender mWriter = BleCommandSender.getInstance();
    protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();

    @Override
    public abstract int getLayoutResId();

}
