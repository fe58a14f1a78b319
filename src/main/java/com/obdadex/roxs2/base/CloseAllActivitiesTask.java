/*
 * Finishes every Activity that ActivityUtils lists, with transition animations turned off, then
 * ends the process with status 0.
 */
package com.obdadex.roxs2.base;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.List;

public final class CloseAllActivitiesTask implements Runnable {

    @Override
    public final void run() {
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (Activity activity : activityList) {
            activity.finish();
            // Zero enter and exit animations, set right after finish, so the closing screens
            // disappear without a transition.
            activity.overridePendingTransition(0, 0); // 不显示过渡动画
        }
        System.exit(0); // 结束当前进程
    }

}
