/*
 * Checks how ROXFwVer turns bytes 19 to 22 into a "major.minor.patch" string, and what it returns
 * for input that is too short.
 */
package com.obdadex.roxs2.model.debug;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The firmware version in bytes 19-22: minor, patch low, patch high, major. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ROXFwVerTest {
    @Test
    public void versionIsReadFromBytes19To22() {
        byte[] data = new byte[23];
        data[19] = 0x05;
        data[20] = 0x34;
        data[21] = 0x12;
        data[22] = 0x02;
        // The patch is little-endian over bytes 20 and 21: 0x1234 = 4660, which gives 2.5.4660.
        assertEquals("2.5.4660", new ROXFwVer(data).getVerString());
    }

    @Test
    public void shortDataLeavesVersionZero() {
        // A 4-byte array never reaches index 19, so every part stays 0.
        assertEquals("0.0.0", new ROXFwVer(new byte[4]).getVerString());
    }
}
