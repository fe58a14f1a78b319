/*
 * Checks how the three BLE notify listeners turn raw pod frames into EventBus events. The test
 * instance registers on the default EventBus before each test and unregisters after it. Every
 * @Subscribe handler appends to one list, so a test reads the events in the order the listeners
 * posted them. Frames are built either from hex text through bytes() or by filling a byte array
 * field by field, and the listener's choice of event rests on the frame's first byte.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.model.event.EventMsgReceived;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubDeviceMacReport;
import com.obdadex.roxs2.model.event.SubDeviceOnlineStatus;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxsDisconnectedNotify;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames the pods send on the host-control, sub-control and event characteristics. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFrameTest {
    /**
     * Host address each listener is constructed with; the serial text in the SN frames below
     * carries the same digits.
     */
    private static final String HOST = "C0:FF:EE:00:01:00";
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Each handler only records. A type the listeners post without a matching handler here would
     * never reach events, and the size assertions would miss it.
     */
    @Subscribe public void on(SubDeviceMacReport e) { events.add(e); }
    @Subscribe public void on(SubDeviceOnlineStatus e) { events.add(e); }
    @Subscribe public void on(SubRoxsDisconnectedNotify e) { events.add(e); }
    @Subscribe public void on(SNReceived e) { events.add(e); }
    @Subscribe public void on(SubROXsInfo e) { events.add(e); }
    @Subscribe public void on(EventMsgReceived e) { events.add(e); }

    @Before public void register() { EventBus.getDefault().register(this); }
    @After public void unregister() { EventBus.getDefault().unregister(this); }

    /**
     * Reads the text two digits at a time, e.g. "a302" gives {0xA3, 0x02}; a trailing odd digit is
     * dropped because length / 2 rounds down.
     */
    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        // The (byte) cast wraps values above 127, so "ff" parses to 255 and is stored as -1.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void hostControlFramesAreToldApartByTheirFirstByte() {
        HostControlNotifyListener listener = new HostControlNotifyListener(HOST);
        // First byte 0xA2 must post a SubDeviceMacReport whose message is the whole frame as hex.
        listener.onNotify(bytes("a201c0ffee0001010011"));
        listener.onNotify(bytes("a400000000000000000e"));
        // First byte 0xA3 posts a disconnect notice whose index is taken from the second byte, 2
        // here.
        listener.onNotify(bytes("a302"));
        // 0x11 followed by ASCII text posts an SNReceived with that text; the host's own serial
        // carries no sub index, so -1 is expected.
        listener.onNotify(concat(new byte[]{0x11}, "RX00C0FFEE000100".getBytes()));
        assertEquals(4, events.size());
        // Lower-casing lets the check pass whichever hex case the listener writes.
        assertEquals("a201c0ffee0001010011", ((SubDeviceMacReport) events.get(0)).getMsg().toLowerCase());
        assertTrue(events.get(1) instanceof SubDeviceOnlineStatus);
        assertEquals(2, ((SubRoxsDisconnectedNotify) events.get(2)).getIndex());
        SNReceived sn = (SNReceived) events.get(3);
        assertEquals("RX00C0FFEE000100", sn.getSn());
        assertEquals(-1, sn.getIndex());
    }

    @Test
    public void infoFrameCarriesIndexVersionsAndBattery() {
        // Info frame of 17 bytes: tag 0x0F, sub index, 14 bytes of version text, then the battery
        // percentage in the last byte.
        byte[] frame = new byte[17];
        frame[0] = 0x0F;
        frame[1] = 2;
        // The 14 bytes split into 8 bytes of firmware text and 6 of hardware text; the expected
        // values show the space padding is trimmed.
        System.arraycopy("1.2.3   H1.0  ".getBytes(), 0, frame, 2, 14);
        frame[16] = 80;
        new SubControlNotifyListener(HOST).onNotify(frame);
        // Reads the last event, so anything posted before this frame does not change the result.
        SubROXsInfo info = (SubROXsInfo) events.get(events.size() - 1);
        assertEquals(2, info.index);
        assertEquals(80, info.battery);
        assertEquals("1.2.3", info.fw_ver);
        assertEquals("H1.0", info.hw_ver);
    }

    @Test
    public void shortFramesAreDroppedAndSubSnFramesCarryTheIndex() {
        SubControlNotifyListener listener = new SubControlNotifyListener(HOST);
        // A 2-byte 0x0F frame is too short for the info layout and must post nothing; the loop at
        // the end checks that no SubROXsInfo appeared.
        listener.onNotify(bytes("0f01"));
        // SN frame of 19 bytes: tag 0x12, 16 bytes of serial, byte 17 left zero, and the sub index
        // in the last byte.
        byte[] sn = new byte[19];
        sn[0] = 0x12;
        System.arraycopy("RX00C0FFEE000103".getBytes(), 0, sn, 1, 16);
        sn[18] = 3;
        listener.onNotify(sn);
        SNReceived received = (SNReceived) events.get(events.size() - 1);
        assertEquals(3, received.getIndex());
        assertEquals("RX00C0FFEE000103", received.getSn());
        for (Object e : events) assertTrue(!(e instanceof SubROXsInfo));
    }

    @Test
    public void hostEventsArePostedAndDiagnosticRecordsAreNot() {
        // Unlike the other two listeners, this one also takes the SubRoxsManager singleton.
        EventNotifyListener listener = new EventNotifyListener(SubRoxsManager.getInstance(), HOST);
        // The 3-byte frame starting 0x64 must post nothing, while {0x02} posts one
        // EventMsgReceived whose value begins with 2; together they give exactly one event.
        listener.onNotify(new byte[]{0x64, 0x01, 0x02});
        listener.onNotify(new byte[]{0x02});
        assertEquals(1, events.size());
        assertEquals(2, ((EventMsgReceived) events.get(0)).getValue()[0]);
    }

    /**
     * copyOf pads a with zeros up to the total length, then arraycopy writes b over that zero
     * tail.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
