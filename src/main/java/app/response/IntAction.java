package app.response;

/**
 * Told the result code of one BLE write (0 is success), as BleWriteResponse.onResponse gives it.
 */
public interface IntAction {
    void accept(int code);
}
