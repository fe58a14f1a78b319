package com.obdadex.roxs2.activity;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.http.api.dingtalk.DingtalkNotification;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;

import app.log.Logger3;

import logging.CodeLogger;

/**
 * Reads a crash file in the background. An empty file is deleted. Otherwise its content is sent as
 * a text notification, and DeleteFileHttpCallback receives this task. Nothing is deleted at this
 * point.
 */
public final class FileDeleteTask extends ThreadUtils.SimpleTask {
    public final File file;

    public FileDeleteTask(File file) {
        this.file = file;
    }

    @Override
    public final Object doInBackground() throws Throwable {
        return FileIOUtils.readFile2String(this.file);
    }

    @Override
    public final void onSuccess(Object obj) {
        String content = (String) obj;
        if (CollectionUtils.isEmptyString(content)) {
            File emptyFile = this.file;
            boolean deleted = FileUtils.delete(emptyFile);
            Logger3.debug("delete#: file" + emptyFile.getName() + " result: " + deleted);
        } else {
            String buildMessage = CodeLogger.buildMessage("ROX Pro 崩溃上报\n\n", content);
            DingtalkNotification.Text text = new DingtalkNotification.Text();
            text.content = buildMessage;
            DingtalkNotification dingtalkNotification = new DingtalkNotification();
            dingtalkNotification.msgtype = "text";
            dingtalkNotification.text = text;
            dingtalkNotification.send(new DeleteFileHttpCallback(this));
        }
    }
}
