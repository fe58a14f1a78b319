/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

/** Told when Bluetooth is switched on or off. */
public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
