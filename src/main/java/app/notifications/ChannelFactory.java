/*
 * Thin wrappers around platform calls that build notification channels, adjust lockscreen
 * visibility, start a DFU service in the foreground and set a configuration's color mode.
 */
package app.notifications;

import android.app.NotificationChannel;
import android.content.Intent;
import android.content.res.Configuration;

import no.nordicsemi.android.dfu.DfuBaseService;

public final class ChannelFactory {
    public static NotificationChannel createAvailabilityChannel(String name) {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH.
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }

    public static NotificationChannel createChannel(String id, String name) {
        // Importance 3 is IMPORTANCE_DEFAULT.
        return new NotificationChannel(id, name, 3);
    }

    public static void setLockscreenPublic(NotificationChannel channel) {
        // 1 is Notification.VISIBILITY_PUBLIC, so full content shows on the lockscreen.
        channel.setLockscreenVisibility(1);
    }

    public static void startForegroundService(Intent intent, DfuBaseService service) {
        service.startForegroundService(intent);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
