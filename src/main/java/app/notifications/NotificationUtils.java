/*
 * Creates and deletes Intercom notification channels and opens a Bluetooth LE GATT connection with
 * fixed transport and PHY options.
 */
package app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public final class NotificationUtils {
    public static NotificationChannel createActionsChannel(String str) {
        // Importance 4 makes these high-priority notifications.
        return new NotificationChannel("intercom_actions_channel", str, 4);
    }

    public static void deleteChatRepliesChannel(NotificationManager notificationManager) {
        notificationManager.deleteNotificationChannel("intercom_chat_replies_channel");
    }

    public static BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, Context context, BluetoothGattCallback callback) {
        // autoConnect is false, so it makes a direct connection attempt. Transport 2 is
        // TRANSPORT_LE, and PHY mask 3 allows the LE 1M and 2M PHYs.
        return bluetoothDevice.connectGatt(context, false, callback, 2, 3);
    }
}
