/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

import java.util.ArrayList;
import java.util.List;

/** A search: its scans, run one after another. */
public class SearchRequest {
    public List<SearchTask> tasks = new ArrayList<>();
}
