/*
 * Builds BleData objects from hand-made frames and compares the decoded parsedData text. The
 * frames are grouped by the uuid argument, such as "02", "09", "0b" and "0c". The direction ("0"
 * sent, "1" received), the uuid and the leading data byte together pick the decoding. A frame that
 * no case claims comes back as "Unresolved".
 */
package com.obdadex.roxs2.model.debug;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BLE debug log's frame decoder, by characteristic and command byte. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleDataTest {
    private static final String SEND = "0";
    private static final String RECEIVE = "1";

    /**
     * Only direction, uuid and payload vary; the timestamp and MAC are fixed and no assertion
     * reads them.
     */
    private static String parse(String type, String uuid, String data) {
        return new BleData(type, "1700000000000", "AA:BB:CC:DD:EE:FF", uuid, data).parsedData;
    }

    /**
     * Converts text to uppercase hex, two digits per byte of the default encoding, so "SN" becomes
     * "534E", the form a frame carries.
     */
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void uidStatusComesFromTheLastDigit() {
        assertEquals("验证UID", parse(SEND, "02", "01"));
        assertEquals("UID认证通过", parse(RECEIVE, "02", "01"));
        assertEquals("UID认证超时", parse(RECEIVE, "02", "03"));
        assertEquals("Unresolved", parse(RECEIVE, "02", "09"));
    }

    @Test
    public void podEventsAreNamedByTheirFirstByte() {
        assertEquals("<事件> 抛事件", parse(RECEIVE, "0b", "0600"));
        assertEquals("<事件> 监测拍成功", parse(RECEIVE, "09", "02000b"));
        assertEquals("Unresolved", parse(RECEIVE, "0b", "7700"));
        // The same "0600" payload is an event only when received; sent, it stays unresolved.
        assertEquals("Unresolved", parse(SEND, "0b", "0600"));
    }

    @Test
    public void mp3CommandsShowTrackModeAndVolume() {
        // Byte by byte: 03 is the track shown, 01 selects the mode text, and 14 hex is volume 20.
        assertEquals("<MP3> 3|文件夹循环|20", parse(SEND, "09", "03011408"));
        // A first byte of FF makes this a volume-only command, still read from the third byte (14
        // hex = 20).
        assertEquals("<MP3> 设置音量[20]", parse(SEND, "09", "FF001408"));
        assertEquals("<MP3> 关闭", parse(SEND, "09", "FE000008"));
    }

    @Test
    public void serialNumberRepliesAreDecodedAsText() {
        String sn = "SN0123456789ABCD";
        assertEquals("读SN", parse(SEND, "0c", "11"));
        assertEquals("回复SN[" + sn + "]", parse(RECEIVE, "0c", "11" + hex(sn)));
        assertEquals("回复从机SN[" + sn + "]", parse(RECEIVE, "09", "12" + hex(sn) + "0c"));
    }

    @Test
    public void unimplementedReplyAndUnknownCommands() {
        // Twenty FF bytes received on "0c" decode as the reply for an interface the firmware
        // lacks.
        assertEquals("固件版本过低, 固件未实现的接口", parse(RECEIVE, "0c", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        assertEquals("Unresolved", parse(RECEIVE, "0c", "99"));
        assertEquals("Unresolved", parse(SEND, "08", "00"));
    }
}
