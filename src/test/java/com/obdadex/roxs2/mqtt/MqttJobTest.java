/*
 * Runs the app's Connection, ConnectionRegistry and MqttCallbackHandler against a real broker
 * process over loopback TCP. Before each test a fresh port is picked, the broker is launched, and
 * the test waits until the broker accepts connections. After each test the broker process is
 * destroyed. One test checks delivery to listeners and the subscription bookkeeping. The other
 * checks that a lost connection flips the status, and that a reconnect runs on the main looper
 * after 5000 ms.
 */
package com.obdadex.roxs2.mqtt;

import static com.obdadex.roxs2.activity.SignedInApp.PATIENCE_MS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import info.mqtt.android.service.MqttAndroidClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mqttcore.ConnectionRegistry;
import mqttmodel.Subscription;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's MQTT classes against Debian's mosquitto broker, started here on a free local port (again on the same
 * port after a loss).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttJobTest {
    /**
     * Reassigned by each launchBroker call, so stopBroker always ends the newest process.
     */
    private Process broker;
    /**
     * Kept across a restart so the client's URI still points at the new broker.
     */
    private int port;

    @Before
    public void startBroker() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed before the broker starts
        // so the broker can bind that port, though another process could take it in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        launchBroker();
    }

    private void launchBroker() throws Exception {
        // Output is merged and discarded so that an unread pipe cannot stall the broker.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries a TCP connect every 50 ms until one succeeds or PATIENCE_MS runs out. A successful
        // connect means the broker is listening, and the probe socket is closed at once.
        for (long end = System.currentTimeMillis() + PATIENCE_MS; System.currentTimeMillis() < end; ) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // Failing here stops the test from running without a broker and timing out later with a
        // less clear error.
        throw new IllegalStateException("mosquitto did not start");
    }

    @After
    public void stopBroker() throws Exception {
        // destroy is followed by a bounded wait. In the reconnect test this runs twice, and
        // destroying a process that has already ended does nothing.
        broker.destroy();
        broker.waitFor(5, TimeUnit.SECONDS);
    }

    @Test
    public void connectsSubscribesAndKeepsTheLastPayloadOfEachSubscription() throws Exception {
        String uri = "tcp://127.0.0.1:" + port;
        Connection connection = new Connection("handle-1", uri, "roxs-test", null);
        connection.client = new MqttAndroidClient(RuntimeEnvironment.getApplication(), uri, "roxs-test");
        // Registered under the same handle that the callback handler below receives, before any
        // message can arrive.
        ConnectionRegistry.getInstance().connections.put(connection.clientHandle, connection);
        Subscription pods = new Subscription();
        // Only "roxs/pods" is tracked as a subscription, while the client subscribes to the wider
        // roxs/#.
        connection.subscriptions.put("roxs/pods", pods);
        // All three publishes match roxs/#, so all three reach the listeners, "roxs/other"
        // included.
        CountDownLatch arrived = new CountDownLatch(3);
        connection.messageListeners.add(message -> arrived.countDown());
        connection.client.setCallback(new MqttCallbackHandler(connection.clientHandle));

        connection.client.connect(new MqttConnectOptions()).waitForCompletion(PATIENCE_MS);
        // The status is set by hand once the connect token completes.
        connection.setStatus(Connection.ConnectionStatus.CONNECTED);
        connection.client.subscribe("roxs/#", 1).waitForCompletion(PATIENCE_MS);
        // QoS 1 and not retained; each waitForCompletion blocks until the broker acknowledges the
        // publish.
        connection.client.publish("roxs/pods", "first".getBytes(), 1, false).waitForCompletion(PATIENCE_MS);
        connection.client.publish("roxs/other", "elsewhere".getBytes(), 1, false).waitForCompletion(PATIENCE_MS);
        connection.client.publish("roxs/pods", "second".getBytes(), 1, false).waitForCompletion(PATIENCE_MS);

        assertTrue(arrived.await(PATIENCE_MS, TimeUnit.MILLISECONDS));
        // "elsewhere" on roxs/other did not overwrite the pods entry, and only the later of its
        // two payloads is kept.
        assertEquals("second", pods.lastMessage);
        // A message on an untracked topic adds no entry.
        assertEquals(1, connection.subscriptions.size());
        connection.client.disconnect().waitForCompletion(PATIENCE_MS);
        connection.client.close();
    }

    @Test
    public void aLostConnectionIsMarkedDisconnectedAndConnectsAgainFiveSecondsLater() throws Exception {
        String uri = "tcp://127.0.0.1:" + port;
        Connection connection = new Connection("handle-2", uri, "roxs-test-2", null);
        connection.client = new MqttAndroidClient(RuntimeEnvironment.getApplication(), uri, "roxs-test-2");
        ConnectionRegistry.getInstance().connections.put(connection.clientHandle, connection);
        connection.client.setCallback(new MqttCallbackHandler(connection.clientHandle));
        connection.client.connect(new MqttConnectOptions()).waitForCompletion(PATIENCE_MS);
        connection.setStatus(Connection.ConnectionStatus.CONNECTED);

        // @After calls stopBroker again later, on the relaunched process.
        stopBroker(); // the broker goes away
        // Polls until the lost-connection callback marks the status, or until PATIENCE_MS runs
        // out.
        for (long end = System.currentTimeMillis() + PATIENCE_MS; connection.status != Connection.ConnectionStatus.DISCONNECTED && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(Connection.ConnectionStatus.DISCONNECTED, connection.status);
        // Relaunches on the same port, so the unchanged URI reaches the new broker.
        launchBroker();
        // Robolectric's paused main looper only runs delayed tasks when idled, so the reconnect
        // timer is advanced by hand; at 4999 ms it has not fired.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertEquals(Connection.ConnectionStatus.DISCONNECTED, connection.status);
        // The 5000th millisecond fires it and the status becomes CONNECTING; the connect itself
        // completes later, so the loop below polls isConnected.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Connection.ConnectionStatus.CONNECTING, connection.status);
        for (long end = System.currentTimeMillis() + PATIENCE_MS; !connection.client.isConnected() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(connection.client.isConnected());
        connection.client.disconnect().waitForCompletion(PATIENCE_MS);
        connection.client.close();
    }
}
