/*
 * A video player view that downloads a URL into a local cache file before playing it. playUrl
 * detaches and cancels any earlier download, then either reuses a cached file or starts a tagged
 * OkGo request handled by DownloadCallback2. Once the file is in place, setUp is called, fileReady
 * is set and tryAutoPlay clicks the start button if auto play is on and the player state permits
 * it. In size type 1 the view's height is fitted to the video's aspect ratio, and state changes
 * are mapped to overridable hooks.
 */
package app.video;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import player.BaseVideoPlayer;
import player.MediaManager;

import java.io.File;

import com.lzy.okgo.OkGo;
import app.util3.AppPaths;
import logging.CodeLogger;
import app.files.FileSizes;
import filename.FileNames;
import com.obdadex.roxs2.R;

public abstract class VideoPlayer extends BaseVideoPlayer implements DownloadTask.TaskListener {
    public boolean autoPlay;
    public boolean fileReady;
    public DownloadTask downloadTask;
    public int logCode;
    public int sizeType;

    /**
     * Turning auto play on tries to start at once; turning it off clicks the start button once
     * when the state is 2, the state setUiWitStateAndScreen maps to onErrorState.
     */
    public final void setAutoPlay(boolean z) {
        this.autoPlay = z;
        if (z) {
            tryAutoPlay();
            return;
        }
        try {
            if (this.currentState == 2) {
                this.startButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VideoPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setLoop(boolean z) {
        this.loop = z;
    }

    /**
     * The int is kept as logCode and passed to setUp once the file is ready.
     */
    public void playUrl(int i, String str) {
        this.logCode = i;
        // Reset first so a file from an earlier URL cannot trigger auto play for this one.
        this.fileReady = false;
        this.autoPlay = true;
        setUiWitStateAndScreen(0);
        DownloadTask downloadTask = this.downloadTask;
        if (downloadTask != null) {
            // Detaching the listener before cancelling means late callbacks from the old task no
            // longer reach this player.
            downloadTask.listener = null;
            if (downloadTask.downloading) {
                // Cancelling by tag works because every request is tagged with its DownloadTask
                // object.
                OkGo.getInstance().cancelTag(downloadTask);
            }
        }
        DownloadTask downloadTask2 = new DownloadTask();
        downloadTask2.listener = this;
        if (TextUtils.isEmpty(str)) {
            // An empty URL only logs through notifyError; the new task is still stored below.
            downloadTask2.notifyError();
        } else {
            downloadTask2.directory = AppPaths.getVideoDir();
            downloadTask2.fileName = FileNames.toFileName(str);
            // filePath is the final cache location; an existing file there larger than 1024 bytes
            // is reused, so one of 1024 bytes or fewer is downloaded again.
            downloadTask2.filePath = downloadTask2.directory + File.separator + downloadTask2.fileName;
            // Reuse a cached file instead of downloading it again.
            if (FileSizes.sizeOf(downloadTask2.filePath) > 1024) {
                DownloadTask.TaskListener taskListener = downloadTask2.listener;
                if (taskListener != null) {
                    String str2 = downloadTask2.filePath;
                    VideoPlayer videoPlayer2 = (VideoPlayer) taskListener;
                    videoPlayer2.setUp(videoPlayer2.logCode, str2);
                    videoPlayer2.fileReady = true;
                    videoPlayer2.tryAutoPlay();
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(downloadTask2.fileName);
                sb.append(System.currentTimeMillis());
                // The temporary name is the file name plus the current millisecond time, for
                // example "clip.mp4" and 123456 give "clip.mp4123456".
                downloadTask2.tempFileName = sb.toString();
                ((GetRequest) new GetRequest(str).tag(downloadTask2)).execute(new DownloadCallback2(downloadTask2, downloadTask2.directory, downloadTask2.tempFileName));
            }
        }
        // Stored on every path, so the next playUrl can detach and cancel it.
        this.downloadTask = downloadTask2;
    }

    @Override
    public void setUp(int i, String str, Object... objArr) {
        super.setUp(i, str, objArr);
    }

    @Override
    public final void onPrepared() {
        super.onPrepared();
    }

    @Override
    public final void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void setBufferProgress(int i) {
        super.setBufferProgress(i);
    }

    // Starts playback once the file is ready and auto play is on.
    public final boolean tryAutoPlay() {
        boolean z;
        try {
            // Returns true only when it actually clicked start: the file must be ready, auto play
            // on, and the state one of 0, 7 or 5.
            if (this.fileReady && this.autoPlay) {
                int i = this.currentState;
                if (i == 0 || i == 7 || i == 5) {
                    z = true;
                    this.startButton.performClick();
                    return z;
                }
            }
            z = false;
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setSizeType(int i) {
        this.sizeType = i;
        // Size types 1 and 2 zero the base class's width and height ratios.
        if (i == 1 || i == 2) {
            this.widthRatio = 0;
            this.heightRatio = 0;
        }
    }

    @Override
    public void onVideoSizeChanged() {
        // Size type 1 fits the height to the width: a 1080-wide view showing a 1920x1080 video
        // gets height 1080 / 1.777… = 607.5, truncated to 607.
        if (this.sizeType == 1) {
            MediaManager manager = MediaManager.instance();
            Point videoSize;
            // A zero video dimension leaves the layout unchanged, and the base handler is not
            // called either.
            if (manager.videoWidth != 0 && manager.videoHeight != 0) {
                videoSize = new Point(manager.videoWidth, manager.videoHeight);
            } else {
                videoSize = null;
            }
            if (videoSize != null) {
                double d = (double) videoSize.x;
                double d2 = (double) videoSize.y;
                if (d > 0.0d && d2 > 0.0d) {
                    int width = getWidth();
                    double d3 = d / d2;
                    double d4 = (double) width;
                    double d5 = d4 / d3;
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = (int) d5;
                    setLayoutParams(layoutParams);
                    return;
                }
                return;
            }
            return;
        }
        super.onVideoSizeChanged();
    }

    /**
     * Empty listener callbacks for subclasses to override; onError2 is called at the end of every
     * download, successful or not.
     */
    @Override
    public void onError2() {
    }

    @Override
    public void onProgress(Progress progress) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void setUiWitStateAndScreen(int i) {
        super.setUiWitStateAndScreen(i);
        CodeLogger.log(i, "setUiWitStateAndScreen() called with: [state] = [", "]");
        int i2 = this.currentState;
        // States 0, 1 and 2 go to onIdle, onPlaying and onErrorState; onUiUpdated runs after every
        // call.
        if (i2 == 0) {
            onIdle();
        } else if (i2 == 1) {
            onPlaying();
        } else if (i2 == 2) {
            onErrorState();
        }
        onUiUpdated();
    }

    // Hooks for subclasses, called on state changes.
    public void onIdle() {
    }

    @Override
    public void onClick(View view) {
        // In state 0 the start button only shows a toast instead of starting playback.
        if (view.getId() == R.id.video_start && this.currentState == 0) {
            Toast.makeText(getContext(), "Play video first", 0).show();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // User seeks in state 0 show a toast; all other progress changes are ignored, since the
        // base handler is never called.
        if (z && this.currentState == 0) {
            Toast.makeText(getContext(), "Play video first", 0).show();
        }
    }

    public void onErrorState() {
    }

    public void onPlaying() {
    }

    public void onUiUpdated() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Turns off the Wi-Fi tip right after the base view has initialised.
        setWifiTip(false);
    }
}
