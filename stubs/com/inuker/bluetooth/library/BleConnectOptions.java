/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

/** Retries and timeouts (ms) of a connect. */
public class BleConnectOptions {
    public int connectRetry;
    public int serviceDiscoverRetry;
    public int connectTimeout;
    public int serviceDiscoverTimeout;
}
