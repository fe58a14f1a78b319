/*
 * Looks up, creates and deletes notification channels identified by fixed string ids.
 */
package app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannelHelper {
    public static NotificationChannel getAvailabilityChannel(NotificationManager channel) {
        // The platform returns null when no channel with this id exists.
        return channel.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createFallbackChannel(String name) {
        // Created with default importance (3). The caller still has to register it with
        // NotificationManager.
        NotificationChannel channel = new NotificationChannel("fcm_fallback_notification_channel", name, 3);
        return channel;
    }

    public static void noop() {}

    public static void deleteNewChatsChannel(NotificationManager channel) {
        channel.deleteNotificationChannel("intercom_new_chats_channel");
    }
}
