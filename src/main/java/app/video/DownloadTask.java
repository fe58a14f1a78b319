/*
 * Holds the paths, the busy flag and the listener of one video download, shared between
 * VideoPlayer and DownloadCallback2; notifyError only logs, and only while a listener is attached.
 */
package app.video;

import com.lzy.okgo.model.Progress;

import app.log.Logger3;

public final class DownloadTask {
    public String directory;
    public boolean downloading;
    public String fileName;
    public String filePath;
    public TaskListener listener;
    public String tempFileName;

    public interface TaskListener {
        void onError2();
        void onProgress(Progress progress);

        void onStart();
    }

    public final void notifyError() {
        TaskListener taskListener = this.listener;
        if (taskListener != null) {
            Logger3.error("onError() called with: [] = []");
        }
    }
}
