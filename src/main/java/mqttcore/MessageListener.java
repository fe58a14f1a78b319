package mqttcore;

import mqttmodel.ReceivedMessage;

/**
 * Told of every message that arrives on a connection, after its subscription kept the payload.
 */
public interface MessageListener {
    void onMessageReceived(ReceivedMessage message);
}
