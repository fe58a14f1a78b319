/*
 * Stand-in for the Paho Android service's info.mqtt.android.service.MqttService (no registry serves the Android
 * service): the Android service that hosts the app's MQTT clients, kept by client handle; the clients themselves
 * are MqttAndroidClient over the served Paho mqttv3 client.
 */
package info.mqtt.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

public class MqttService extends Service {
    private final ConcurrentHashMap<String, MqttAndroidClient> clients = new ConcurrentHashMap<>();

    public void putClient(String clientHandle, MqttAndroidClient client) {
        clients.put(clientHandle, client);
    }

    public MqttAndroidClient getClient(String clientHandle) {
        return clients.get(clientHandle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** Gives a bound activity the running service. */
    public class LocalBinder extends Binder {
        public MqttService getService() {
            return MqttService.this;
        }
    }
}
