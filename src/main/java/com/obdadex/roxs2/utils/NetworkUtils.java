/*
 * Network helpers: a NetworkType enum, a listener interface for connectivity changes, and a lookup
 * of the active network through the App.instance context.
 */
package com.obdadex.roxs2.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdadex.roxs2.base.App;

public final class NetworkUtils {
    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    public interface NetworkStateListener {
        void onStateChanged(boolean isConnected);
    }
    public static NetworkInfo getActiveNetwork() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; the result is null when the
        // manager is missing or when getActiveNetworkInfo finds no active network.
        ConnectivityManager manager = (ConnectivityManager) App.instance.getSystemService("connectivity");
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
