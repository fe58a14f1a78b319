/*
 * Formats timestamps, dates and durations as strings. formatTimestamp and formatWith take epoch
 * values, and formatDate takes a Date. Three formatters turn seconds or milliseconds into
 * zero-padded minute, second and hundredth fields. The methods after formatSeconds are one-line
 * aliases. calendar and CALENDAR refer to one Calendar made at class load.
 */
package app.util3;

import app.task2.StringBuilderHelper;

import logging.CodeLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeFormats {
    public static final Calendar calendar;
    public static final Calendar CALENDAR;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        new SimpleDateFormat("HH:mm", Locale.CHINA);
        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        calendar = Calendar.getInstance();
        CALENDAR = calendar;
    }

    public static String formatTimestamp(String pattern, Long timeStamp) {
        // Uses Locale.CHINA, whereas formatDate uses the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return formatWith(dateFormat, timeStamp);
    }

    public static String formatWith(SimpleDateFormat dateFormat, Long timeStamp) {
        // Timestamps that are not 13 digits long are taken as seconds
        if (String.valueOf(timeStamp).length() != 13) {
            // Example: 1700 has 4 digits, so it becomes 1700000 ms. A 14-digit millisecond value
            // would be multiplied too.
            timeStamp = Long.valueOf(timeStamp.longValue() * 1000);
        }
        Date date = new Date(timeStamp.longValue());
        return dateFormat.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatMinutesSeconds(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        // Example: 125 gives 2 minutes and 5 seconds, "02:05". Minutes do not wrap at 60, so 6000
        // gives "100:00".
        int minutes = seconds / 60;
        int leftSeconds = seconds % 60;
        String strMinute = minutes >= 10 ? String.valueOf(minutes) : StringBuilderHelper.prefixInt(minutes, "0");
        String strSecond = leftSeconds >= 10 ? String.valueOf(leftSeconds) : StringBuilderHelper.prefixInt(leftSeconds, "0");
        return CodeLogger.concat3(strMinute, ":", strSecond);
    }

    public static String formatLapTime(long millis) {
        if (millis <= 0) {
            return "00'00\"00";
        }
        // Rounds to the nearest 10 ms, half up. 59995 has remainder 5, becomes 60000 and prints
        // 01'00"00, while 65432 is kept and prints 01'05"43.
        long remainder = millis % 10;
        if (remainder >= 5) {
            millis += 10 - remainder;
        }
        long minutes = (millis / 1000) / 60;
        long seconds = (millis / 1000) % 60;
        long centiseconds = (millis % 1000) / 10;
        String strMinutes = minutes >= 10 ? String.valueOf(minutes) : CodeLogger.prefixLong(minutes, "0");
        String strSeconds = seconds >= 10 ? String.valueOf(seconds) : CodeLogger.prefixLong(seconds, "0");
        String strCentiseconds = centiseconds >= 10 ? String.valueOf(centiseconds) : CodeLogger.prefixLong(centiseconds, "0");
        return strMinutes + "'" + strSeconds + "\"" + strCentiseconds;
    }

    public static String formatSeconds(long millis) {
        if (millis <= 0) {
            return "00.00";
        }
        // Truncates to hundredths without rounding and does not wrap at a minute: 1234 gives
        // "01.23" and 75000 gives "75.00".
        long seconds = millis / 1000;
        long centiseconds = (millis % 1000) / 10;
        String strSeconds = seconds >= 10 ? String.valueOf(seconds) : CodeLogger.prefixLong(seconds, "0");
        String strCentiseconds = centiseconds >= 10 ? String.valueOf(centiseconds) : CodeLogger.prefixLong(centiseconds, "0");
        return CodeLogger.concat3(strSeconds, ".", strCentiseconds);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /** A count of seconds as minutes and seconds, like {@link #formatMinutesSeconds(int)}. */
    public static String formatSecond(int seconds) {
        return formatMinutesSeconds(seconds);
    }

    public static String formatMinutes(int seconds) {
        return formatMinutesSeconds(seconds);
    }

    public static String formatTime(int seconds) {
        return formatMinutesSeconds(seconds);
    }

    public static String formatDuration(int seconds) {
        return formatMinutesSeconds(seconds);
    }

    /** Milliseconds as a lap time, like {@link #formatLapTime(long)}. */
    public static String formatTime(long millis) {
        return formatLapTime(millis);
    }

    public static String formatDuration(long millis) {
        return formatLapTime(millis);
    }

    public static String formatMillis(long millis) {
        return formatLapTime(millis);
    }

    public static String formatReactionTime(long millis) {
        return formatLapTime(millis);
    }

    /** Chart axis labels: milliseconds as seconds and hundredths, like {@link #formatSeconds(long)}. */
    public static String formatAxisLabel(long millis) {
        return formatSeconds(millis);
    }

    public static String formatAxisMillis(long millis) {
        return formatSeconds(millis);
    }

    public static String formatAxisTime(long millis) {
        return formatSeconds(millis);
    }

    public static String formatTimeLabel(long millis) {
        return formatSeconds(millis);
    }

    public static String formatShortTime(long millis) {
        return formatSeconds(millis);
    }
}
