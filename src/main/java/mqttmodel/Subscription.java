package mqttmodel;

/**
 * A subscribed topic of a connection; it keeps the payload of the last message that came on it.
 */
public final class Subscription {
    public String lastMessage;
}
