/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

/** One scan of a search: its type (2 = BLE) and how long it lasts in ms. */
public class SearchTask {
    public int searchType;
    public int searchDuration;
}
