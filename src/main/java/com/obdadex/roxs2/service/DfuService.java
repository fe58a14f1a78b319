/*
 * Nordic DFU service subclass that names the activity the library's progress notification opens,
 * leaves the foreground notification as the library built it, and reports debug mode as off.
 */
package com.obdadex.roxs2.service;

import android.app.Activity;

import androidx.core.app.NotificationCompat;

import com.obdadex.roxs2.activity.ota.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    public final Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    public final void updateForegroundNotification(NotificationCompat.Builder builder) {
        // The notification content is left unchanged.
    }

    @Override
    public final boolean isDebug() {
        return false;
    }
}
