package mqttmodel;

/**
 * The client the MQTT manager holds; nothing reads more of it than its type.
 */
public final class MqttClientWrapper {
}
