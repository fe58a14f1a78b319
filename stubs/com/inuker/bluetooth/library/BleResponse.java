/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

/** Result of a call that hands back a value: a read (byte[]), an RSSI read (Integer) or a connect. */
public interface BleResponse<T> {
    void onResult(int code, T data);
}
