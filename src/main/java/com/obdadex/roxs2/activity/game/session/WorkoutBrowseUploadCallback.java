/*
 * Receives the server reply for an uploaded workout-browse record. Success only logs the response.
 * On error, after the base class handling, the record is turned into JSON and written as one line
 * to a local log file.
 */
package com.obdadex.roxs2.activity.game.session;

import com.blankj.utilcode.util.FileIOUtils;
import app.task2.MultiTypeHandler;

import app.http.BaseResponseCallback;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.datacollection.WorkoutBrowse;

import java.io.File;

import app.util3.RoxsUtils;

import app.layout2.SequenceViewHelper;

import com.lzy.okgo.model.Response;

import app.json.JsonParser;

public final class WorkoutBrowseUploadCallback extends BaseResponseCallback {

    public final WorkoutBrowse browse;

    public WorkoutBrowseUploadCallback(WorkoutBrowse workoutBrowse) {
        super(0);
        this.browse = workoutBrowse;
    }

    @Override
    public final void onSuccess(Response<String> httpResponse) {
        MultiTypeHandler.logMessage("onSuccess() called with: response = [", httpResponse, "]");
    }

    @Override
    public final void onError(Response<String> response) {
        super.onError(response);
        // Appends the record as one line to a local log file
        String json = JsonParser.INSTANCE.toJson(this.browse);
        // The file is held in a static field, so only the first failure in a process creates it,
        // naming it with the current time and stored key. Later failures append to that same file.
        if (SequenceViewHelper.secondaryDir == null) {
            SequenceViewHelper.secondaryDir =
                    new File(App.instance.getFilesDir().getPath() + "/log", "WorkoutBrowse---" + System.currentTimeMillis() + "---" + RoxsUtils.getStoredKey());
        }
        FileIOUtils.writeFileFromString(SequenceViewHelper.secondaryDir, MultiTypeHandler.newBuilderWith(json).append(System.getProperty("line.separator")).toString(), true);
    }
}
