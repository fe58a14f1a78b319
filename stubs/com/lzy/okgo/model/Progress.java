/*
 * Stand-in for OkGo's com.lzy.okgo.model.Progress (OkGo is not served by any registry): the state of an
 * upload or a download, as handed to uploadProgress/downloadProgress.
 */
package com.lzy.okgo.model;

import android.os.SystemClock;

import java.io.Serializable;

public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    /** bytes per second, over the last report interval */
    public transient long speed;
    public int status;
    public transient Throwable exception;

    private transient long lastRefreshTime = SystemClock.elapsedRealtime();
    private transient long bytesSinceRefresh;

    /**
     * Adds {@code bytes} to the progress and returns true when listeners should hear of it: at most
     * every 300 ms, and always when the transfer completes.
     */
    public boolean advance(long bytes) {
        currentSize += bytes;
        bytesSinceRefresh += bytes;
        fraction = totalSize > 0 ? Math.min(1f, currentSize * 1f / totalSize) : 0f;
        long now = SystemClock.elapsedRealtime();
        boolean done = totalSize > 0 && currentSize >= totalSize;
        if (now - lastRefreshTime >= 300 || done) {
            long interval = Math.max(1, now - lastRefreshTime);
            speed = bytesSinceRefresh * 1000 / interval;
            lastRefreshTime = now;
            bytesSinceRefresh = 0;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", totalSize=" + totalSize + ", currentSize=" + currentSize
                + ", speed=" + speed + ", status=" + status + ", filePath=" + filePath + ", url=" + url + '}';
    }
}
