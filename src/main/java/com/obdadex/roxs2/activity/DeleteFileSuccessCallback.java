package com.obdadex.roxs2.activity;

import com.blankj.utilcode.util.FileUtils;
import app.callback.StringResponseCallback;


import app.log.Logger3;
import com.lzy.okgo.model.Response;

/**
 * The same as DeleteFileHttpCallback, but for a FileDeleteTask. The local file goes through FileUtils.delete
 * once the response succeeds, and the result is only logged.
 */
public final class DeleteFileSuccessCallback extends StringResponseCallback<String> {
    public final FileDeleteTask deleteTask;

    public DeleteFileSuccessCallback(FileDeleteTask deleteTask) {
        super(0);
        this.deleteTask = deleteTask;
    }

    @Override
    public void onSuccess(Response<String> response) {
        FileDeleteTask task = this.deleteTask;
        boolean result = FileUtils.delete(task.file);
        Logger3.info("delete#: file" + task.file.getName() + " result: " + result);
    }
}
