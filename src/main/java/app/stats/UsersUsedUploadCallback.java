/*
 * Callback for uploading a UsersUsed record. A successful response is only logged. A failed one
 * serialises the record to JSON and appends it as one line to a log file under the app's files
 * directory. The target file is created lazily and kept in SequenceViewHelper.tempDir. Because of
 * that, later failures append to the same file.
 */
package app.stats;

import app.callback.ResponseCallback;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.datacollection.UsersUsed;
import com.blankj.utilcode.util.FileIOUtils;

import app.helpers.CommonHelpers;
import com.lzy.okgo.model.Response;
import app.json.JsonParser;
import app.layout2.SequenceViewHelper;
import app.util3.RoxsUtils;

import java.io.File;

public final class UsersUsedUploadCallback extends ResponseCallback {
    public final UsersUsed usersUsed;

    public UsersUsedUploadCallback(UsersUsed usersUsed) {
        super(0);
        this.usersUsed = usersUsed;
    }

    @Override
    public final void onSuccess(Response<String> response) {
        CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
    }

    @Override
    public final void onError(Response<String> response) {
        super.onError(response);
        String json = JsonParser.defaultParser.getJson(this.usersUsed);
        // Failed uploads are appended to a local log file instead
        if (SequenceViewHelper.tempDir == null) {
            SequenceViewHelper.tempDir = new File(App.instance.getFilesDir().getPath() + "/log", "UsersUsed---" + System.currentTimeMillis() + "---" + RoxsUtils.getStoredKey());
        }
        // Append mode plus the line separator keep one JSON object per line.
        FileIOUtils.writeFileFromString(SequenceViewHelper.tempDir, CommonHelpers.builderOf(json).append(System.getProperty("line.separator")).toString(), true);
    }
}
