package mqttcore;

import com.obdadex.roxs2.mqtt.Connection;

import java.util.HashMap;

/**
 * The MQTT connections of the process by client handle; the callback handler looks its
 * connection up here on every event.
 */
public final class ConnectionRegistry {
    private static ConnectionRegistry instance;

    public final HashMap<String, Connection> connections = new HashMap<>();

    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectionRegistry();
        }
        return instance;
    }

    public Connection getConnection(String clientHandle) {
        return connections.get(clientHandle);
    }
}
