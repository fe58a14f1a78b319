/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

/** Result of a write, notify switch-off or other call that only reports a status (0 = success). */
public interface BleWriteResponse {
    void onResponse(int code);
}
