package com.obdadex.roxs2.activity;

import com.blankj.utilcode.util.FileUtils;
import com.obdadex.roxs2.http.api.HttpCallBack;

import app.log.Logger3;

/**
 * After the HTTP call succeeds, the task's local file goes through FileUtils.delete. The result is only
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
        boolean result = FileUtils.delete(task.file);
        Logger3.info("delete#: file" + task.file.getName() + " result: " + result);
    }
}
