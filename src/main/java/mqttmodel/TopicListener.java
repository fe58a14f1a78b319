package mqttmodel;

/**
 * A listener kept with a connection's topics; the connection only holds the list.
 */
public interface TopicListener {
}
