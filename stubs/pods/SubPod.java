/*
 * Pods stand-in (a device, not a library): one simulated sub pod, reached through its hub's sub-net.
 * It keeps the packets the app sent it (by kind: 06 LED, 80 LED with sound, 08 sound, 0A sensor
 * arming, 0C info/auth) and, when a run or test tells it to (tap(), tapTimeout(), balance(ok),
 * throwEvent(), rfid(card), rfidTimeout(), drop()), reports the event through its hub the way the
 * app reads it: a 20-byte sub-net frame with the event code first and the index and 0B at bytes 18-19.
 */
package pods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubPod {
    public final Hub hub;
    public final String mac;
    public final int index;
    public int productCode = 0x11;
    public int battery = 80;
    public String fwVersion = "1.2.3";
    public String hwVersion = "H1.0";
    public String sn;
    public boolean online = true;
    public boolean authorised;
    /** Every sub-net packet received, as hex. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The last packet of each kind (the packet's last byte: 06, 80, 08, 0a, 0c), as hex. */
    public final Map<String, String> lastByKind = Collections.synchronizedMap(new HashMap<>());

    SubPod(Hub hub, String mac, int index) {
        this.hub = hub;
        this.mac = mac.toUpperCase();
        this.index = index;
        this.sn = String.format("RX%014X", Long.parseLong(this.mac.replace(":", ""), 16));
    }

    void take(int kind, byte[] packet) {
        String hex = Hub.hex(packet);
        received.add(hex);
        lastByKind.put(String.format("%02x", kind), hex);
    }

    byte[] infoFrame() {
        return Hub.infoFrame(index, fwVersion, hwVersion, battery);
    }

    public void tap() {
        event(2);
    }

    public void tapTimeout() {
        event(3);
    }

    public void balance(boolean ok) {
        event(ok ? 5 : 4);
    }

    public void throwEvent() {
        event(6);
    }

    /** Sends one event code through the hub. */
    public void event(int code) {
        hub.sendSub(frame(code));
    }

    /** A card read: 14, the time spent (4 bytes, ms), the card's 7-byte serial (14 hex digits). */
    public void rfid(String card, int timeSpentMs) {
        byte[] f = frame(0x14);
        f[1] = (byte) (timeSpentMs >>> 24);
        f[2] = (byte) (timeSpentMs >>> 16);
        f[3] = (byte) (timeSpentMs >>> 8);
        f[4] = (byte) timeSpentMs;
        System.arraycopy(Hub.hex(card), 0, f, 5, 7);
        hub.sendSub(f);
    }

    public void rfidTimeout() {
        hub.sendSub(frame(0x15));
    }

    /** The pod leaves the sub-net: the hub reports A3 with its index. */
    public void drop() {
        online = false;
        hub.sendControl(new byte[]{(byte) 0xA3, (byte) index});
    }

    /** Radio packet test (D0): the pod answers each test packet with a D0 frame carrying its data. */
    void echoTest(byte[] packet) {
        byte[] f = frame(0xD0);
        System.arraycopy(packet, 1, f, 1, Math.max(0, Math.min(packet.length - 3, 17)));
        hub.sendSub(f);
    }

    private byte[] frame(int code) {
        byte[] f = new byte[20];
        f[0] = (byte) code;
        f[18] = (byte) index;
        f[19] = 0x0B;
        return f;
    }
}
