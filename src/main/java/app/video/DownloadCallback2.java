/*
 * Handles the OkGo events of a single DownloadTask. onStart and onFinish set and clear the task's
 * downloading flag, and progress is forwarded to the task's listener. On success the downloaded
 * temporary file is renamed to the task's final name and handed to the listener, which is cast to
 * VideoPlayer so it can set up the file and try to auto play. On an exception, a failed rename or
 * an error response, the file is deleted and the task's notifyError is called; onFinish then calls
 * the listener's onError2 every time, successful or not.
 */
package app.video;

import app.callback.DownloadFileCallback;

import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;

import app.log.Logger3;

import com.lzy.okgo.model.Response;


/**
 * Moves the downloaded video into place and reports the result to the task's listener.
 */
public final class DownloadCallback2 extends DownloadFileCallback {
    /**
     * The same task object VideoPlayer created and uses as the request tag; its flags and listener
     * are read and written by both classes.
     */
    public final DownloadTask task;

    public DownloadCallback2(DownloadTask downloadTask, String str, String str2) {
        // Receives the directory and temporary file name that VideoPlayer.playUrl passes in.
        super(str, str2);
        this.task = downloadTask;
    }

    @Override
    public final void onSuccess(Response<File> httpResponse) {
        File file = httpResponse.body;
        StringBuilder sb = new StringBuilder();
        sb.append("onSuccess() called with: [code,file] = [");
        okhttp3.Response raw = httpResponse.rawResponse;
        // Logs -1 as the code when there is no raw HTTP response.
        sb.append(raw == null ? -1 : raw.code());
        sb.append(",");
        sb.append(file);
        sb.append("]");
        Logger3.info(sb.toString());
        if (httpResponse.exception == null) {
            DownloadTask downloadTask = this.task;
            // Renaming to fileName inside the same directory puts the file at filePath, since
            // filePath was built as directory + separator + fileName.
            if (FileUtils.rename(file, downloadTask.fileName)) {
                DownloadTask.TaskListener taskListener = downloadTask.listener;
                if (taskListener != null) {
                    String str = downloadTask.filePath;
                    // The listener must be a VideoPlayer here; any other TaskListener
                    // implementation would fail this cast.
                    VideoPlayer videoPlayer2 = (VideoPlayer) taskListener;
                    videoPlayer2.setUp(videoPlayer2.logCode, str);
                    // fileReady must be set before tryAutoPlay, which does nothing while it is
                    // false.
                    videoPlayer2.fileReady = true;
                    videoPlayer2.tryAutoPlay();
                    return;
                }
                return;
            }
            Logger3.error("onSuccess#: 文件下载成功, 但重命名失败");
            // Removes the unrenamed file so a stray temporary file is not left in the video
            // directory.
            FileUtils.delete(file);
            downloadTask.notifyError();
            return;
        }
        DownloadTask downloadTask2 = this.task;
        // A response carrying an exception counts as a failure: the received file is discarded.
        FileUtils.delete(file);
        downloadTask2.notifyError();
    }

    @Override
    public final void onError(Response<File> httpResponse) {
        super.onError(httpResponse);
        DownloadTask downloadTask = this.task;
        // Rebuilds the temporary path from the task instead of relying on the response body.
        FileUtils.delete(new File(downloadTask.directory, downloadTask.tempFileName));
        downloadTask.notifyError();
    }

    @Override
    public final void onFinish() {
        DownloadTask downloadTask = this.task;
        // Clearing the flag stops a later playUrl from cancelling a request that has already
        // ended.
        downloadTask.downloading = false;
        DownloadTask.TaskListener taskListener = downloadTask.listener;
        if (taskListener != null) {
            taskListener.onError2();
        }
    }

    @Override
    public final void onStart(Request<File, ? extends Request> request) {
        DownloadTask downloadTask = this.task;
        // While this is true, a new playUrl call cancels this request by its task tag.
        downloadTask.downloading = true;
        DownloadTask.TaskListener taskListener = downloadTask.listener;
        if (taskListener != null) {
            taskListener.onStart();
        }
    }

    @Override
    public final void downloadProgress(Progress progress) {
        DownloadTask.TaskListener taskListener = this.task.listener;
        if (taskListener != null) {
            taskListener.onProgress(progress);
        }
    }
}
