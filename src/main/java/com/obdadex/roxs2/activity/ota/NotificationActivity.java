package com.obdadex.roxs2.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the notification that DfuService shows during a firmware update: brings the app to
 * the front. When the app's task is gone it starts the app from its launcher screen; otherwise it
 * just closes and the screen below it (the running update) shows again.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }
}
