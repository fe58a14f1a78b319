package mqttmodel;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * A message as it arrived, with the topic it came on.
 */
public final class ReceivedMessage {
    public final String topic;
    public final MqttMessage message;

    public ReceivedMessage(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }
}
