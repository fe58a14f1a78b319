/*
 * Stand-in for the video player library's base player view (not served; named here in the package
 * the app imports). A player is a renderer and is not rebuilt: this view inflates the subclass
 * layout, adds a play button, keeps the url and the play state that the app's players read and
 * drive (0 normal, 1 preparing, 2 playing, 5 paused, 6 completed, 7 error), toggles play and pause
 * on the start button, and reads the video size from a local file's metadata. It shows no video
 * picture.
 */
package player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final List<WeakReference<BaseVideoPlayer>> PLAYERS = new ArrayList<>();

    public int currentState;
    public boolean loop;
    public int widthRatio;
    public int heightRatio;
    public int bufferProgress;
    public boolean wifiTip = true;
    public String url = "";
    /** Play / pause image that this stand-in adds over the subclass layout. */
    public ImageView playButton;
    /** The control that starts and pauses playback: here the play button. */
    public View startButton;

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        PLAYERS.add(new WeakReference<>(this));
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        playButton = new ImageView(context);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        startButton = playButton;
        startButton.setOnClickListener(this);
    }

    /** The int is the caller's screen / log code, which this stand-in does not use. */
    public void setUp(int screen, String url, Object... objects) {
        this.url = url == null ? "" : url;
        if (currentState != 0) {
            setUiWitStateAndScreen(0);
        }
    }

    public void setUiWitStateAndScreen(int state) {
        currentState = state;
    }

    public void onPrepared() {
        MediaManager manager = MediaManager.instance();
        manager.videoWidth = 0;
        manager.videoHeight = 0;
        if (new File(url).isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url);
                manager.videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                manager.videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                // An unreadable file leaves the size unknown.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        setUiWitStateAndScreen(2);
        onVideoSizeChanged();
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A looping player starts again; otherwise it ends in state 6. */
    public void onCompletion() {
        if (loop) {
            setUiWitStateAndScreen(2);
        } else {
            setUiWitStateAndScreen(6);
        }
    }

    public void setBufferProgress(int progress) {
        bufferProgress = progress;
    }

    /** No picture is drawn here, so there is nothing to resize. */
    public void onVideoSizeChanged() {
    }

    public void setWifiTip(boolean show) {
        wifiTip = show;
    }

    /** The start button plays from states 0, 5, 6 and 7 (when a url is set) and pauses in state 2. */
    @Override
    public void onClick(View v) {
        if (v != startButton) {
            return;
        }
        if (currentState == 2) {
            setUiWitStateAndScreen(5);
        } else if (currentState == 0 || currentState == 5 || currentState == 6 || currentState == 7) {
            if (url.isEmpty()) {
                return;
            }
            setUiWitStateAndScreen(1);
            onPrepared();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void release() {
        if (currentState != 0) {
            setUiWitStateAndScreen(0);
        }
    }

    public static void releaseAllVideos() {
        for (WeakReference<BaseVideoPlayer> ref : new ArrayList<>(PLAYERS)) {
            BaseVideoPlayer player = ref.get();
            if (player == null) {
                PLAYERS.remove(ref);
            } else {
                player.release();
            }
        }
    }
}
