/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

/** onResponse reports whether notifications were switched on (0 = success); onNotify gets each frame. */
public interface BleNotifyResponse {
    void onResponse(int code);

    void onNotify(byte[] value);
}
