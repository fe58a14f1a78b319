package com.obdadex.roxs2.activity;

import app.callback.StringResponseCallback;

import com.blankj.utilcode.util.i_2;

import logging.Logger3;
import app.http.HttpResponse;

/**
 * The same as DeleteFileHttpCallback, but for a FileDeleteJob. The local file goes through i_2.d
 * once the response succeeds, and the result is only logged.
 */
public final class DeleteFileSuccessCallback extends StringResponseCallback<String> {
    public final FileDeleteJob deleteTask;

    public DeleteFileSuccessCallback(FileDeleteJob deleteTask) {
        super(0);
        this.deleteTask = deleteTask;
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        FileDeleteJob task = this.deleteTask;
        boolean result = i_2.d(task.file);
        Logger3.info("delete#: file" + task.file.getName() + " result: " + result);
    }
}
