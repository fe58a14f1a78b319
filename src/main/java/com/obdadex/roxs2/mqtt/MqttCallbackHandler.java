/*
 * Paho MqttCallback for one client handle, which looks the Connection up in ConnectionRegistry
 * when an event arrives. A connection lost with a non-null cause is marked DISCONNECTED, cached in
 * the connection field, and reconnectTask is posted 5000 ms later on the Handler. reconnect reads
 * that cached connection, marks it CONNECTING and asks the Paho client to reconnect, setting ERROR
 * if that throws. Each arriving message updates the matching Subscription's lastMessage and is
 * passed to every MessageListener of the connection.
 */
package com.obdadex.roxs2.mqtt;

import android.os.Handler;

import java.util.HashMap;

import app.log.Logger3;

import mqttcore.MessageListener;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import mqttmodel.ReceivedMessage;
import mqttmodel.Subscription;

import org.eclipse.paho.client.mqttv3.MqttException;

import app.tasks.DelayedAction;

public final class MqttCallbackHandler implements MqttCallback {
    public final String clientHandle;
    /**
     * Handler() binds to the Looper of the thread that builds this object, so construction needs a
     * thread with a Looper, and the delayed reconnectTask runs on that thread.
     */
    public final Handler handler = new Handler();
    public final DelayedAction reconnectTask;
    /**
     * Assigned only in connectionLost; reconnect depends on it having been filled there first.
     */
    public Connection connection;

    public MqttCallbackHandler(String clientHandle) {
        reconnectTask = new DelayedAction(21, MqttCallbackHandler.this);
        this.clientHandle = clientHandle;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A null cause is ignored: the status is not changed and no reconnect is scheduled.
        if (cause != null) {
            Logger3.info("connectionLost() called with: cause = [" + cause + "] clientHandle: " + clientHandle);
            connection = mqttcore.ConnectionRegistry.getInstance().getConnection(clientHandle);
            connection.setStatus(Connection.ConnectionStatus.DISCONNECTED);
            Logger3.error("Connection Lost: " + connection.serverUri + " " + connection.serverName);
            handler.postDelayed(reconnectTask, 5000L);
        }
    }

    /**
     * Runs 5 seconds after a lost connection: the client connects again with its last options.
     */
    public static void reconnect(MqttCallbackHandler handler) {
        Connection connection = handler.connection;
        try {
            // CONNECTING is published before the attempt so that listeners see it; on
            // MqttException the status becomes ERROR and nothing here schedules another try.
            connection.setStatus(Connection.ConnectionStatus.CONNECTING);
            connection.client.reconnect();
        } catch (MqttException e) {
            connection.setStatus(Connection.ConnectionStatus.ERROR);
            Logger3.error("reconnect: " + e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        try {
            // getMessage can throw MqttException, which is only logged.
            MqttMessage message = token.getMessage();
            Logger3.info("deliveryComplete:  Message : " + new String(message.getPayload()) + " QoS : " + message.getQos() + " Retained : " + message.isRetained());
        } catch (MqttException e) {
            Logger3.error("deliveryComplete: " + e);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // A fresh registry lookup is made for each message, so this path works without a prior
        // connectionLost.
        Connection connection = mqttcore.ConnectionRegistry.getInstance().getConnection(clientHandle);
        ReceivedMessage receivedMessage = new ReceivedMessage(topic, message);
        // Keep the last payload of a subscribed topic
        HashMap subscriptions = connection.subscriptions;
        // HashMap lookup is by exact topic string, so only an entry stored under that same string
        // receives the payload.
        if (subscriptions.containsKey(topic)) {
            ((Subscription) subscriptions.get(topic)).lastMessage = new String(message.getPayload());
        }
        // Listeners run synchronously on the callback thread, before the log line below.
        for (MessageListener messageListener : connection.messageListeners) {
            messageListener.onMessageReceived(receivedMessage);
        }
        Logger3.info("Message Arrived : Topic : " + topic + " Message : " + new String(message.getPayload()) + " QoS : " + message.getQos() + " Retained : " + message.isRetained());
    }
}
