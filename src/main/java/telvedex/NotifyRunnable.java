/*
 * When run, shows the stored notification under the stored id through the given
 * SystemForegroundService's mNotificationManager. It can be posted to a handler or executor.
 */
package telvedex;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

// 通知运行器
public final class NotifyRunnable implements Runnable {

    public final SystemForegroundService service;
    public final int notificationId;
    public final Notification notification;

    public NotifyRunnable(SystemForegroundService service, int notificationId, Notification notification) {
        this.service = service;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        // If a notification with the same id is already showing, NotificationManager.notify
        // replaces it instead of adding a second one.
        service.mNotificationManager.notify(notificationId, notification);
    }
}
