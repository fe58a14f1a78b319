package app.blelog;

import app.log.LogFilePrinter;

/** The BLE log's file name and file printer ("ble---" files), set up by MainActivity.initLog. */
public final class BleLogger {
    public static String fileName;
    public static LogFilePrinter printer;

    private BleLogger() {
    }
}
