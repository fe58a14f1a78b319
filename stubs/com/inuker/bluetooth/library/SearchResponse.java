/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult result);

    void onSearchStopped();

    void onSearchCanceled();
}
