package app.blelog;

import app.log.Flattener;

/**
 * The line format of the app's own log files (ble---, rox---): "tag|time|message". The BLE log's tag is the
 * direction (0 sent, 1 received) and its message "mac|characteristic|hex", the five fields BleDebugLogActivity reads.
 */
public final class LogFlattener implements Flattener {
    @Override
    public String flatten(long timeMillis, int level, String tag, String message) {
        return tag + "|" + timeMillis + "|" + message;
    }
}
