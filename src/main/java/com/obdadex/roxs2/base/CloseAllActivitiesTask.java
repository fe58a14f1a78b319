package com.obdadex.roxs2.base;

import android.app.Activity;

import com.blankj.utilcode.util.w_2;

import java.util.LinkedList;

public final class CloseAllActivitiesTask implements Runnable {

    @Override
    public final void run() {
        LinkedList<Activity> activityList = (LinkedList<Activity>) w_2.w.c();
        for (Activity activity : activityList) {
            activity.finish();
            activity.overridePendingTransition(0, 0); // 不显示过渡动画
        }
        // The process ends right after finish() is called on every activity, without waiting for
        // their teardown.
        System.exit(0); // 结束当前进程
    }

}
