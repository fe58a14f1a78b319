/*
 * Plain holder with a volatile static instance slot and public fields for the MQTT client wrapper,
 * Connection, callback handler, status listener and Context; it has no methods.
 */
package com.obdadex.roxs2.mqtt;

import android.annotation.SuppressLint;
import android.content.Context;

import java.beans.PropertyChangeListener;

public final class MqttClientManager {

    @SuppressLint("StaticFieldLeak")
    public static volatile MqttClientManager instance = null;
    public mqttmodel.MqttClientWrapper clientInstance;
    public Connection connection;
    public MqttCallbackHandler callbackHandler;
    public PropertyChangeListener listener;
    public Context context;
}
