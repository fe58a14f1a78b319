/*
 * Deletes the Intercom actions notification channel by its fixed id.
 */
package app.notifications;

import android.app.NotificationManager;

public final class ChannelCleaner {
    public static void deleteActionsChannel(NotificationManager channel) {
        channel.deleteNotificationChannel("intercom_actions_channel");
    }
}
