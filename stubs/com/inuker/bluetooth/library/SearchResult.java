/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothDevice;

/** One advertisement seen during a search. */
public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    public String name;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord, String name) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.name = name;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getAddress() {
        return device != null ? device.getAddress() : "";
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + name + ", mac=" + getAddress() + ", rssi=" + rssi + "}";
    }
}
