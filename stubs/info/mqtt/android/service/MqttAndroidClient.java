/*
 * Stand-in for the Paho Android service's info.mqtt.android.service.MqttAndroidClient (no registry serves the
 * Android service): an asynchronous MQTT client for a server URI and client id, handed on to the served Paho
 * mqttv3 MqttAsyncClient with in-memory persistence.
 */
package info.mqtt.android.service;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient extends MqttAsyncClient {
    private final Context context;

    public MqttAndroidClient(Context context, String serverURI, String clientId) throws MqttException {
        super(serverURI, clientId, new MemoryPersistence());
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
