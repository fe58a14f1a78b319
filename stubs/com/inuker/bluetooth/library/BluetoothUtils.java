/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The simulated radio always supports BLE. */
    public static boolean isBleSupported() {
        return true;
    }

    /** Bluetooth counts as on unless the pods stand-in has it switched off. */
    public static boolean isBluetoothEnabled() {
        return pods.PodAir.get().isBluetoothOn();
    }
}
