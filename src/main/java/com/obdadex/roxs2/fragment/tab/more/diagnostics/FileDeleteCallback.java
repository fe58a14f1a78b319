/*
 * Logs the name of the handler's file whenever a string response arrives, without reading the
 * response itself.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import app.callback.StringResponseCallback;

import com.lzy.okgo.model.Response;

import app.log.Logger3;

public final class FileDeleteCallback extends StringResponseCallback<String> {
    public final DiagnosisFragment.DiagnosisHandler handler;

    public FileDeleteCallback(DiagnosisFragment.DiagnosisHandler handler) {
        super(0);
        this.handler = handler;
    }

    @Override
    public final void onResponse(Response<String> response) {
        Logger3.log("delete#: file" + handler.file.getName());
    }

}
