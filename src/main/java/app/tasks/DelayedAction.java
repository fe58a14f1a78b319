package app.tasks;

import com.obdadex.roxs2.mqtt.MqttCallbackHandler;

/**
 * A posted action chosen by kind; the target must have the type that kind casts to. Kind 21 (and
 * any other) reconnects the MQTT connection of a callback handler.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                MqttCallbackHandler.reconnect((MqttCallbackHandler) target);
        }
    }
}
