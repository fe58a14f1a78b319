/*
 * Base for dialogs that need Bluetooth access: each instance gets a Bluetooth client and two
 * command writers from static accessors when it is constructed.
 */
package com.obdadex.roxs2.view.dialog;

import app.ble.BleCommandSender;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;

import com.inuker.bluetooth.library.BluetoothClient;

import kale.ui.view.dialog.BaseCustomDialog;

public abstract class BaseBleDialog extends BaseCustomDialog
{
	protected final BluetoothClient mClient = HostRoxsHelper.getManager();
	protected final BleCommandSender mWriter = BleCommandSender.getInstance();
	protected final RoxsCommander mNRF24Writer = RoxsCommander.getInstance();
}
