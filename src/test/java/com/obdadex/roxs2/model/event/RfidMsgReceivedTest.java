package com.obdadex.roxs2.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The RFID report: time spent, card SN, its decimal-tail form and the reader index. */
public class RfidMsgReceivedTest {
    // 2 chars, time spent (8 hex), SN (14 hex), 12 chars, index (2 hex), "0b".
    private static final String REPORT = "AA" + "000003E8" + "010203040000FF" + "000000000000" + "03" + "0b";

    @Test
    public void cardReportIsParsed() {
        RfidMsgReceived msg = new RfidMsgReceived("mac", false, REPORT);
        assertEquals(1000, msg.getTime_spent());
        assertEquals("010203040000FF", msg.getSn());
        assertEquals("01020304000255", msg.getSn10());
        assertEquals(3, msg.getIndex());
    }

    @Test
    public void timeoutKeepsNoCardAndIndexNeedsLowerCase0b() {
        RfidMsgReceived timeout = new RfidMsgReceived("mac", true, REPORT);
        assertNull(timeout.getSn());
        assertEquals(0, timeout.getTime_spent());
        assertEquals(3, timeout.getIndex());
        RfidMsgReceived upper = new RfidMsgReceived("mac", false, REPORT.substring(0, 38) + "0B");
        assertEquals(0, upper.getIndex());
    }
}
