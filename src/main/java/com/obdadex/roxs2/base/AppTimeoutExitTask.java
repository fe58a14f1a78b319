/*
 * Finishes every entry on the shared ActivityStack, empties the stack and ends the process with
 * status 0. Any exception along the way ends the process with status -1 instead.
 */
package com.obdadex.roxs2.base;

import android.app.Activity;

import java.util.Stack;

import app.log.Logger3;

public final class AppTimeoutExitTask implements Runnable {

    @Override
    public final void run() {
        Logger3.info("App在后台超过15分钟, 主动退出.");
        try {
            Stack<StackEntry> activities = ActivityStack.activities;
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                // Null slots are skipped, and every other entry is cast to Activity, so each
                // stored StackEntry must also be an Activity.
                if (activities.get(i) != null) {
                    ((Activity) activities.get(i)).finish();
                }
            }
            activities.clear();
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            // 如果退出出现异常
            Runtime.getRuntime().exit(-1);
        }
    }

}
