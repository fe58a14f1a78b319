/*
 * Stand-in for the BluetoothKit BLE client library (com.inuker.bluetooth.library), which no registry serves.
 * Written from the app's calls only; it talks to the simulated pods in stubs/pods (PodAir) instead of a radio.
 * Every response is posted to the main looper, as the app's callbacks expect. The frames written and notified are
 * printed to the app's BLE log (app.blelog.BleLogger), which nothing in the app itself prints to.
 */
package com.inuker.bluetooth.library;

import android.content.Context;

import app.blelog.BleLogger;

import java.util.UUID;

import pods.PodAir;

public class BluetoothClient {
    /** Connect status values of getConnectStatus. */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    /** Status codes handed to the connect-status listeners. */
    public static final int STATUS_CONNECT_SUCCESS = 16;
    public static final int STATUS_CONNECT_DISCONNECTED = 32;
    /** Response codes: 0 success, -1 failure (no such device, not connected, refused). */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    public final Context context;

    public BluetoothClient(Context context) {
        this.context = context;
    }

    public static int getConnectStatus(String mac) {
        return PodAir.get().getConnectStatus(mac);
    }

    /** Records a connect state that the app learns elsewhere (the DFU library connects on its own). */
    public void setState(String mac, int state) {
        PodAir.get().setConnectStatus(mac, state);
    }

    public void search(SearchRequest request, SearchResponse response) {
        PodAir.get().search(request, response);
    }

    public void stopSearch() {
        PodAir.get().stopSearch();
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        PodAir.get().addBluetoothStateListener(listener);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        PodAir.get().addConnectStatusListener(mac, listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        PodAir.get().removeConnectStatusListener(mac, listener);
    }

    public void connect(String mac, BleConnectOptions options, BleResponse response) {
        PodAir.get().connect(mac, options, response);
    }

    public void disconnect(String mac) {
        PodAir.get().disconnect(mac);
    }

    /** Forgets the cached services of a device; the simulated devices have nothing cached. */
    public void refreshCache(String mac) {
    }

    /** Drops the bond of a device; the simulated devices are never bonded. */
    public void removeBond(String mac) {
    }

    public void requestConnectionPriority(String mac, int priority) {
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        BleLogger.print(0, mac, character, value);
        int code = PodAir.get().write(mac, service, character, value);
        if (response != null) {
            PodAir.get().post(() -> response.onResponse(code));
        }
    }

    public void writeNoResponse(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, response);
    }

    public void read(String mac, UUID service, UUID character, BleResponse<byte[]> response) {
        byte[] value = PodAir.get().read(mac, service, character);
        PodAir.get().post(() -> response.onResult(value != null ? REQUEST_SUCCESS : REQUEST_FAILED, value));
    }

    public void readRssi(String mac, BleResponse<Integer> response) {
        Integer rssi = PodAir.get().readRssi(mac);
        PodAir.get().post(() -> response.onResult(rssi != null ? REQUEST_SUCCESS : REQUEST_FAILED, rssi != null ? rssi : 0));
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        int code = PodAir.get().subscribe(mac, character, new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
                response.onResponse(code);
            }

            @Override
            public void onNotify(byte[] value) {
                BleLogger.print(1, mac, character, value);
                response.onNotify(value);
            }
        });
        PodAir.get().post(() -> response.onResponse(code));
    }

    public void unnotify(String mac, UUID service, UUID character, BleWriteResponse response) {
        int code = PodAir.get().unsubscribe(mac, character);
        if (response != null) {
            PodAir.get().post(() -> response.onResponse(code));
        }
    }
}
