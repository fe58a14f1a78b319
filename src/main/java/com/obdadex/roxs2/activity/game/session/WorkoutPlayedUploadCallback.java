/*
 * Receives the server reply for an uploaded workout-played record. Success only logs the response.
 * On error, after the base class handling, the record's JSON is appended as one line to a local
 * log file.
 */
package com.obdadex.roxs2.activity.game.session;

import com.blankj.utilcode.util.FileIOUtils;
import app.task2.MultiTypeHandler;

import app.http.BaseResponseCallback;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.datacollection.WorkoutPlayed;

import java.io.File;

import app.util3.RoxsUtils;

import app.layout2.SequenceViewHelper;

import com.lzy.okgo.model.Response;

import app.json.JsonParser;

public final class WorkoutPlayedUploadCallback extends BaseResponseCallback {

    public final WorkoutPlayed played;

    public WorkoutPlayedUploadCallback(WorkoutPlayed workoutPlayed) {
        super(0);
        this.played = workoutPlayed;
    }

    @Override
    public final void onSuccess(Response<String> httpResponse) {
        MultiTypeHandler.logMessage("onSuccess() called with: response = [", httpResponse, "]");
    }

    @Override
    public final void onError(Response<String> response) {
        super.onError(response);
        // Appends the record as one line to a local log file
        String json = JsonParser.INSTANCE.toJson(this.played);
        // Uses primaryDir, a different static slot from the browse callback, so played and browse
        // failures go to separate files. The file is created once per process and then appended
        // to.
        if (SequenceViewHelper.primaryDir == null) {
            SequenceViewHelper.primaryDir =
                    new File(App.instance.getFilesDir().getPath() + "/log", "WorkoutPlayed---" + System.currentTimeMillis() + "---" + RoxsUtils.getStoredKey());
        }
        FileIOUtils.writeFileFromString(SequenceViewHelper.primaryDir, MultiTypeHandler.newBuilderWith(json).append(System.getProperty("line.separator")).toString(), true);
    }
}
