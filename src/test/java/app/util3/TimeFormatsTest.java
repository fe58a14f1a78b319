/*
 * Checks the text forms TimeFormats produces: minutes and seconds from seconds with no cap, lap
 * times rounded to hundredths, seconds with truncated hundredths, an overloaded formatTime that
 * picks its unit from the argument type, and dates from either seconds or millisecond timestamps.
 */
package app.util3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time texts shown on game and result screens. */
public class TimeFormatsTest {
    @Test
    public void secondsShowAsMinutesAndSecondsWithoutACap() {
        // 125 s is 2 min 5 s; 6000 s is 100 min, so minutes may run past two digits; a negative
        // input clamps to 00:00.
        assertEquals("02:05", TimeFormats.formatMinutesSeconds(125));
        assertEquals("100:00", TimeFormats.formatMinutesSeconds(6000));
        assertEquals("00:00", TimeFormats.formatMinutesSeconds(-3));
    }

    @Test
    public void lapTimesRoundToTheNearestHundredth() {
        // 61235 ms is 1 min 1.235 s, which rounds up to .24; 61234 ms rounds down to .23.
        assertEquals("01'01\"24", TimeFormats.formatLapTime(61235));
        assertEquals("01'01\"23", TimeFormats.formatLapTime(61234));
        assertEquals("00'00\"00", TimeFormats.formatLapTime(0));
    }

    @Test
    public void secondsWithHundredthsTruncate() {
        // 1239 ms shows 01.23, so the 9 is dropped, not rounded; 75000 ms shows 75.00 without
        // splitting off minutes.
        assertEquals("01.23", TimeFormats.formatSeconds(1239));
        assertEquals("75.00", TimeFormats.formatSeconds(75000));
    }

    @Test
    public void intArgumentsReadAsSecondsAndLongArgumentsAsMilliseconds() {
        // An int 90 counts as seconds and gives 01:30; a long 1500 counts as milliseconds and uses
        // the lap format.
        assertEquals("01:30", TimeFormats.formatTime(90));
        assertEquals("00'01\"50", TimeFormats.formatTime(1500L));
    }

    @Test
    public void timestampsThatAreNotThirteenDigitsAreSeconds() {
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The 10-digit seconds value and the 13-digit milliseconds value format to the same
        // minute. Fixing UTC keeps the expected text independent of the machine's time zone.
        assertEquals("2023-11-14 22:13", TimeFormats.formatWith(utc, 1700000000L));
        assertEquals("2023-11-14 22:13", TimeFormats.formatWith(utc, 1700000000000L));
    }
}
