/*
 * Handles the reply to a log-archive upload and then registers that upload with the server. The
 * stored path is taken from the reply's Location header, and the log file's name is split on "---"
 * into event type, timestamp and email, which are posted with it. Only when that second request
 * succeeds are the plain log and its zip deleted. With no header, or a name that doesn't split
 * into exactly three parts, nothing is sent and both files stay for the next attempt.
 */
package com.obdadex.roxs2.activity;

import app.api.ApiUrls;

import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.request.PostRequest;

import app.callback.StringResponseCallback;

import java.io.File;

import app.log.Logger3;

import com.lzy.okgo.model.Response;

import app.recycler.RecyclerUtils;

public final class LogUploadCallback extends StringResponseCallback<String> {
    public final File logFile;
    public final File zipFile;

    public LogUploadCallback(File logFile, File zipFile) {
        super(0);
        this.logFile = logFile;
        this.zipFile = zipFile;
    }

    @Override
    public final void onSuccess(Response<String> httpResponse) {
        // A null header means no stored path was returned, so the log is not registered.
        String header = httpResponse.rawResponse.header("Location");
        if (header != null) {
            RecyclerUtils.logCalled("onSuccess() called with: location = [", header, "]");
            String[] split = FileUtils.getFileName(this.logFile).split("---");
            // For a log named "ble---123---k" this posts event_type "ble", ts "123" and email "k".
            if (split.length == 3) {
                ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) new PostRequest<>(ApiUrls.logUploadUrl).params("event_type", split[0], new boolean[0])).params("ts", split[1], new boolean[0])).params("email", split[2], new boolean[0])).params("log_path", header, new boolean[0])).execute(new StringResponseCallback<String>(0) {
                    @Override
                    public final void onSuccess(Response<String> uploadResponse) {
                        LogUploadCallback callback = LogUploadCallback.this;
                        callback.logFile.getName();
                        // The log is deleted before its zip; each result is only logged, so a
                        // failed delete does not stop the other.
                        boolean deleted = FileUtils.delete(callback.logFile);
                        Logger3.debug("deleteLogFile#: file" + callback.logFile.getName() + " result: " + deleted);
                        boolean zipDeleted = FileUtils.delete(callback.zipFile);
                        Logger3.debug("deleteLogZipFile#: file" + callback.zipFile.getName() + " result: " + zipDeleted);
                    }
                });
            }
        }
    }
}
