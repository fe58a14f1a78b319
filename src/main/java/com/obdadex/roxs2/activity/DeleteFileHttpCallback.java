package com.obdadex.roxs2.activity;

import com.obdadex.roxs2.http.api.HttpCallBack;
import com.blankj.utilcode.util.i_2;

import app.log.Logger3;

/**
 * After the HTTP call succeeds, the task's local file goes through i_2.d. The result is only
 * logged, never retried.
 */
public final class DeleteFileHttpCallback extends HttpCallBack {
    public final FileDeleteTask deleteTask;

    public DeleteFileHttpCallback(FileDeleteTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public void onHttpSuccess(Object data) {
        super.onHttpSuccess(data);
        FileDeleteTask task = this.deleteTask;
        boolean result = i_2.d(task.file);
        Logger3.info("delete#: file" + task.file.getName() + " result: " + result);
    }
}
