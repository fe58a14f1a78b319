/*
 * Gathers the Bluetooth LE UUIDs the app uses as public static constants. The five standard ones
 * are 16-bit assigned numbers written in the Bluetooth base UUID form,
 * 0000xxxx-0000-1000-8000-00805f9b34fb. The fourteen vendor values share one tail and differ only
 * in their first group. The static block assigns every vendor field, and the alias fields below it
 * are then initialized in textual order, so they copy values that are already set. The vendorChar
 * numbers do not follow the first groups: for example, vendorChar5 is ffff000d, vendorChar6 is
 * ffff0010 and vendorChar7 is ffff0005.
 */
package app.ble;

import java.util.UUID;

// —— BLE服务与特征UUID ——
public final class BleUuids {

    public static final UUID deviceInfoService;  // 设备信息服务
    public static final UUID hardwareRevisionChar; // 硬件版本
    public static final UUID firmwareRevisionChar; // 固件版本
    public static final UUID batteryService;     // 电池服务
    public static final UUID batteryLevelChar;   // 电量特征

    /**
     * The number in each name is not the number inside the UUID, so check the static block before
     * picking a field by its name.
     */
    public static final UUID vendorChar1;
    public static final UUID vendorChar2;
    public static final UUID vendorChar3;
    public static final UUID vendorChar4;
    public static final UUID vendorChar5;
    public static final UUID vendorChar6;
    public static final UUID vendorChar7;
    public static final UUID vendorChar8;
    public static final UUID vendorChar9;
    public static final UUID vendorChar10;
    public static final UUID vendorChar11;
    public static final UUID vendorChar12;
    public static final UUID vendorChar13;
    public static final UUID vendorChar14;

    static {
        // UUID.fromString throws IllegalArgumentException on a malformed string. Inside a static
        // initializer, that surfaces as ExceptionInInitializerError on first use of the class.
        deviceInfoService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
        hardwareRevisionChar = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
        firmwareRevisionChar = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
        batteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
        batteryLevelChar = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

        // Every vendor value ends in the same 612d-6368-616d-70732e636f6d tail, and only the
        // ffffxxxx first group varies.
        vendorChar1 = UUID.fromString("ffff0001-612d-6368-616d-70732e636f6d");
        vendorChar2 = UUID.fromString("ffff0002-612d-6368-616d-70732e636f6d");
        vendorChar3 = UUID.fromString("ffff0003-612d-6368-616d-70732e636f6d");
        vendorChar4 = UUID.fromString("ffff0004-612d-6368-616d-70732e636f6d");
        vendorChar5 = UUID.fromString("ffff000d-612d-6368-616d-70732e636f6d");
        vendorChar6 = UUID.fromString("ffff0010-612d-6368-616d-70732e636f6d");
        vendorChar7 = UUID.fromString("ffff0005-612d-6368-616d-70732e636f6d");
        vendorChar8 = UUID.fromString("ffff0006-612d-6368-616d-70732e636f6d");
        vendorChar9 = UUID.fromString("ffff0008-612d-6368-616d-70732e636f6d");
        vendorChar10 = UUID.fromString("ffff0009-612d-6368-616d-70732e636f6d");
        vendorChar11 = UUID.fromString("ffff000a-612d-6368-616d-70732e636f6d");
        vendorChar12 = UUID.fromString("ffff000b-612d-6368-616d-70732e636f6d");
        vendorChar13 = UUID.fromString("ffff000c-612d-6368-616d-70732e636f6d");
        vendorChar14 = UUID.fromString("ffff000e-612d-6368-616d-70732e636f6d");

        // 未使用的UUID
        UUID uuid11 = UUID.fromString("ffff0011-612d-6368-616d-70732e636f6d");
        UUID uuid12 = UUID.fromString("ffff0012-612d-6368-616d-70732e636f6d");
        UUID uuid7 = UUID.fromString("ffff0007-612d-6368-616d-70732e636f6d");
        UUID uuid15 = UUID.fromString("ffff000f-612d-6368-616d-70732e636f6d");
        UUID manufacturerName = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    }

    // Other names the callers use for the same UUIDs. All commands go to service vendorChar7:
    // sub-net writes (LED, sound with the LED frame, tap and info packets) to vendorChar10, raw host
    // control (11, A1, C001, ...) to vendorChar13, RFID on/off to vendorChar14 (the one vendor
    // characteristic nothing else names); OTA and MP3 transfers use the vendorChar5/vendorChar6 pair.
    public static final UUID SERVICE = vendorChar7;
    /**
     * These aliases rely on running after the static block. Moved above it, they would read the
     * vendor fields before assignment and stay null.
     */
    public static final UUID SERVICE_UUID = vendorChar7;
    public static final UUID controlService = vendorChar7;
    public static final UUID commandService = vendorChar7;
    public static final UUID WRITE_UUID = vendorChar10;
    public static final UUID WRITE_CHARACTERISTIC = vendorChar10;
    public static final UUID CHARACTERISTIC = vendorChar10;
    public static final UUID CHARACTERISTIC_UUID = vendorChar10;
    public static final UUID CONTROL_CHARACTERISTIC = vendorChar10;
    public static final UUID SUB_CONTROL = vendorChar10;
    /**
     * controlWriteChar and commandChar refer to the same UUID as vendorChar13, so either name
     * targets the same characteristic.
     */
    public static final UUID controlWriteChar = vendorChar13;
    public static final UUID commandChar = vendorChar13;
    public static final UUID RFID_CONTROL = vendorChar14;
    /**
     * This is the same pair that OtaManager.writeCommand passes directly as vendorChar5 and
     * vendorChar6.
     */
    public static final UUID OTA_SERVICE = vendorChar5;
    public static final UUID OTA_CHARACTERISTIC = vendorChar6;
}
