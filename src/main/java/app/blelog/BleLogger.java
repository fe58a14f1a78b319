package app.blelog;

import app.hex.HexUtils;
import app.log.LogFilePrinter;
import app.log.Logger2;

import java.util.UUID;

/** The BLE log's file name and file printer ("ble---" files), set up by MainActivity.initLog. */
public final class BleLogger {
    public static String fileName;
    public static LogFilePrinter printer;

    private BleLogger() {
    }

    /**
     * One frame of the BLE traffic: type 0 written to the pod, 1 notified by it; the characteristic by the last two
     * digits of its first field (ffff0009: 09), the value in upper-case hex. Nothing is printed before initLog.
     */
    public static void print(int type, String mac, UUID characteristic, byte[] value) {
        LogFilePrinter out = printer;
        if (out != null && value != null) {
            out.log(Logger2.DEBUG, String.valueOf(type),
                    mac + "|" + characteristic.toString().substring(6, 8) + "|" + HexUtils.bytesToHex(value, false));
        }
    }
}
