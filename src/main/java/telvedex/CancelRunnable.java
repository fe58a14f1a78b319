/*
 * When run, cancels the notification with the stored id through the given
 * SystemForegroundService's mNotificationManager. It can be posted to run later on another thread.
 */
package telvedex;

import androidx.work.impl.foreground.SystemForegroundService;

// 取消运行器
public final class CancelRunnable implements Runnable {

    public final SystemForegroundService service;
    public final int notificationId;

    public CancelRunnable(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        service.mNotificationManager.cancel(notificationId);
    }
}
