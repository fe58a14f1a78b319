/*
 * Deletes the given file once the request it is attached to succeeds, and logs whether the
 * deletion worked; a failed request leaves the file in place for a later upload attempt.
 */
package com.obdadex.roxs2.activity;

import com.blankj.utilcode.util.FileUtils;

import app.callback.ResponseCallback;

import java.io.File;

import app.log.Logger3;

import com.lzy.okgo.model.Response;

public final class FileDeleteCallback extends ResponseCallback {
    public final File file;

    public FileDeleteCallback(File file) {
        super(0);
        this.file = file;
    }

    @Override
    public final void onSuccess(Response<String> httpResponse) {
        File deletedFile = this.file;
        boolean deleted = FileUtils.delete(deletedFile);
        Logger3.debug("delete#: file" + deletedFile.getName() + " result: " + deleted);
    }
}
