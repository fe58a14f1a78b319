package com.obdadex.roxs2.fragment.dev;

import com.lzy.okgo.model.Response;

import app.callback.ResponseCallback;

import android.widget.Toast;

import app.util.AppHelper;

import com.obdadex.roxs2.base.App;

/**
 * On success, shows the deleted message through the same shared AppHelper.toast that
 * DevModeFragment uses.
 */
public final class DeleteAccountCallback extends ResponseCallback {
    @Override
    public void onSuccess(Response<String> response) {
        if (AppHelper.toast == null) {
            AppHelper.toast = Toast.makeText(App.instance, "已删除", Toast.LENGTH_SHORT);
        }
        AppHelper.toast.setText("已删除");
        AppHelper.toast.show();
    }

    public DeleteAccountCallback() {
        super(0);
    }
}
