/*
 * Stand-in for XXPermissions' com.hjq.permissions.Permission (XXPermissions is not served by any registry; the
 * code named it g6.g): permission names and groups.
 */
package com.hjq.permissions;

public final class Permission {
    public static final String BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    public static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    public static final String BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Permission() {
    }

    public static final class Group {
        /** the Bluetooth permissions of Android 12 (API 31) and later */
        public static final String[] BLUETOOTH = {BLUETOOTH_SCAN, BLUETOOTH_CONNECT, BLUETOOTH_ADVERTISE};

        private Group() {
        }
    }
}
