/*
 * Stand-in for the Paho Android service's info.mqtt.android.service.MqttAndroidClient (no registry serves the
 * Android service): an asynchronous MQTT client for a server URI and client id, handed on to the served Paho
 * mqttv3 MqttAsyncClient with in-memory persistence. Like the Android service, it tells the callback of a delivered
 * message with a token that still holds the message (Paho's own token drops it once delivered).
 */
package info.mqtt.android.service;

import android.content.Context;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient extends MqttAsyncClient {
    private final Context context;
    private final HashMap<IMqttDeliveryToken, MqttMessage> sent = new HashMap<>();

    public MqttAndroidClient(Context context, String serverURI, String clientId) throws MqttException {
        super(serverURI, clientId, new MemoryPersistence());
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext,
            IMqttActionListener callback) throws MqttException {
        synchronized (sent) {
            IMqttDeliveryToken token = super.publish(topic, message, userContext, callback);
            sent.put(token, message);
            return token;
        }
    }

    @Override
    public void setCallback(MqttCallback callback) {
        super.setCallback(callback == null ? null : new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                callback.messageArrived(topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                MqttMessage message;
                synchronized (sent) {
                    message = sent.remove(token);
                }
                callback.deliveryComplete(new MqttDeliveryToken(getClientId()) {
                    {
                        setMessage(message);
                    }
                });
            }
        });
    }
}
