/*
 * Holds the state of one MQTT connection: its handle, server URI, client id, Android client and
 * service, and the lists of listeners and subscriptions that the callback handler reads. setStatus
 * stores a new ConnectionStatus and then notifies each registered PropertyChangeListener
 * synchronously, in list order, with the old and new values. toString turns the status into a
 * two-line label, and two connections are equal when their clientHandle strings match.
 */
package com.obdadex.roxs2.mqtt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import mqttcore.MessageListener;

import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import info.mqtt.android.service.MqttAndroidClient;

import mqttmodel.TopicListener;

public final class Connection {
    public final String clientHandle;
    public final String serverUri;
    /**
     * Holds the clientId constructor argument; toString prints it after the status phrase.
     */
    public final String serverName;
    public MqttAndroidClient client;
    public final info.mqtt.android.service.MqttService mqttService;
    public final ArrayList<PropertyChangeListener> propertyListeners = new ArrayList<>();
    /**
     * Keyed by topic string; MqttCallbackHandler.messageArrived casts the values to Subscription
     * and stores each arriving payload for that exact topic there.
     */
    public final HashMap subscriptions = new HashMap();
    public final ArrayList<MessageListener> messageListeners = new ArrayList<>();
    public final ArrayList<TopicListener> topicListeners = new ArrayList<>();
    public ConnectionStatus status;
    public enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
        NONE
    }

    public Connection(String clientHandle, String serverURI, String clientId, info.mqtt.android.service.MqttService acticitySource) {
        // Starts as NONE, so toString shows the unknown-status phrase until setStatus is first
        // called.
        this.status = ConnectionStatus.NONE;
        this.clientHandle = clientHandle;
        this.serverUri = serverURI;
        this.serverName = clientId;
        this.mqttService = acticitySource;
    }

    public final void setStatus(ConnectionStatus status) {
        ConnectionStatus oldStatus = this.status;
        this.status = status;
        PropertyChangeEvent event = new PropertyChangeEvent(this, "ConnectionStatus", oldStatus, this.status);
        // Listeners are called directly rather than through PropertyChangeSupport, so they are
        // notified even when the new status equals the old one.
        for (PropertyChangeListener propertyChangeListener : (ArrayList<PropertyChangeListener>)this.propertyListeners)
            propertyChangeListener.propertyChange(event);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Connection) {
            Connection otherConnection = (Connection) other;
            // Only handles are compared, and a null clientHandle on this side throws
            // NullPointerException.
            return this.clientHandle.equals(otherConnection.clientHandle);
        }
        return false;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append(this.serverUri).append("\n ");
        // Example: serverUri "U", status CONNECTED and clientId "C" give "U\n Connected to C"; a
        // status set to null throws NullPointerException at this switch.
        switch (this.status) {
            case CONNECTED:
                result.append("Connected to");
                break;
            case CONNECTING:
                result.append("Connecting to");
                break;
            case DISCONNECTED:
                result.append("Disconnected from");
                break;
            case DISCONNECTING:
                result.append("Disconnecting from");
                break;
            case ERROR:
                result.append("An error occurred connecting to");
                break;
            case NONE:
                result.append("Unknown connection status to");
                break;
        }
        result.append(" ").append(this.serverName);
        return result.toString();
    }
}
