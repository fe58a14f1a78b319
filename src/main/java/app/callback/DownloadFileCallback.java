package app.callback;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * The app's download callback: OkGo writes the body to the given folder and name, reports progress
 * to onProgress, and hands the file to onSuccess (or the failure to onError).
 */
public class DownloadFileCallback extends FileCallback {

    public DownloadFileCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }

    @Override
    public void onSuccess(Response<File> response) {
    }

    @Override
    public void downloadProgress(Progress progress) {
        onProgress(progress);
    }

    public void onProgress(Progress progress) {
    }
}
