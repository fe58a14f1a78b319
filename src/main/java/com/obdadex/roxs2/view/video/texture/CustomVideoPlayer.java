/*
 * setVideoPath builds a fresh MediaPlayer and prepares it asynchronously; the player's listeners
 * then move currentState through preparing, prepared, playing, paused, completed or error. start
 * and pause act only in the states that allow them, and each call refreshes the controller icon.
 * The surface comes from the TextureView callbacks and is attached to the player whichever of the
 * two exists first.
 */
package com.obdadex.roxs2.view.video.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.listeners.MainViewClickRouter;

/**
 * Video player on a TextureView and MediaPlayer: plays a local file, optionally looping and
 * muted, with a centred play/pause control (hidden when hideController is set). A tap toggles
 * play and pause. With reuseSurfaceTexture the surface survives the view moving to another
 * parent, so playback goes on.
 */
public class CustomVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    /**
     * Static and writable: the starting state of every player created after it is changed.
     */
    public static int defaultState = STATE_IDLE;

    public final TextureView textureView;
    public final ImageView controllerView;
    public MediaPlayer player;
    public boolean pausedByLifecycle;
    public boolean hideController;
    /**
     * Both stay 0 until the player reports a video size; onMeasure fits the video only once both
     * are positive.
     */
    public int videoWidth;
    public int videoHeight;

    private int currentState = defaultState;
    private boolean looping;
    private float volume = 1f;
    /**
     * Set by start() while preparing, and cleared by pause, releasePlayer and an actual start, so
     * a pause during preparation cancels the pending play.
     */
    private boolean playWhenPrepared;
    private boolean reuseSurfaceTexture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controllerView = new ImageView(context);
        controllerView.setImageResource(android.R.drawable.ic_media_play);
        addView(controllerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new MainViewClickRouter(10, this));
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public void setReuseSurfaceTexture(boolean reuse) {
        reuseSurfaceTexture = reuse;
    }

    /**
     * Opens the file and prepares it in the background; start() before it is ready plays it once
     * prepared.
     */
    public void setVideoPath(String path) {
        // Frees any previous player and resets the state to idle before the new one is built.
        releasePlayer();
        player = new MediaPlayer();
        // Carries the stored looping and volume over, since setLooping and setVolume only reach a
        // player that already exists.
        player.setLooping(looping);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            currentState = STATE_PREPARED;
            if (playWhenPrepared) start();
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        player.setOnCompletionListener(mp -> {
            currentState = STATE_COMPLETED;
            updateController();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            currentState = STATE_ERROR;
            updateController();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        // Before the texture exists, surface is null, and onSurfaceTextureAvailable attaches it
        // later.
        if (surface != null) player.setSurface(surface);
        try {
            player.setDataSource(path);
            currentState = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            // A path that cannot be opened leaves the state at error, where start does nothing.
            currentState = STATE_ERROR;
        }
        updateController();
    }

    public void start() {
        if (player == null) return;
        // From completed, start plays the video again from the beginning.
        if (currentState == STATE_PREPARED || currentState == STATE_PAUSED || currentState == STATE_COMPLETED) {
            player.start();
            currentState = STATE_PLAYING;
            playWhenPrepared = false;
        } else if (currentState == STATE_PREPARING) {
            playWhenPrepared = true;
        }
        updateController();
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && currentState == STATE_PLAYING) {
            player.pause();
            currentState = STATE_PAUSED;
        }
        updateController();
    }

    public void release() {
        releasePlayer();
        // Unlike releasePlayer, this also frees the kept surface and texture, so the view cannot
        // show video again until a new texture arrives.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentState = STATE_IDLE;
        playWhenPrepared = false;
    }

    private void updateController() {
        controllerView.setImageResource(currentState == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        controllerView.setVisibility(hideController ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the video's aspect ratio inside the space given.
        if (videoWidth > 0 && videoHeight > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The width-fitted height, with long casts so the products cannot overflow int. For
            // example, space 1080x1920 with video 1920x1080 gives 607, which fits, so the size is
            // 1080x607. Space 1080x500 also gives 607, which is more than 500, so the width
            // becomes 500*1920/1080 = 888 and the size is 888x500.
            int fitted = (int) ((long) width * videoHeight / videoWidth);
            LayoutParams params = (LayoutParams) textureView.getLayoutParams();
            params.width = fitted <= height ? width : (int) ((long) height * videoWidth / videoHeight);
            params.height = fitted <= height ? fitted : height;
            // Measures again so the texture view takes its new size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // With reuse on, when a new texture arrives the kept one is put back on the TextureView,
        // and the existing surface stays attached to the player.
        if (reuseSurfaceTexture && surfaceTexture != null && surfaceTexture != texture) {
            textureView.setSurfaceTexture(surfaceTexture);
            return;
        }
        surfaceTexture = texture;
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Kept while reuse is on, so the view can be re-attached elsewhere with the same surface.
        if (reuseSurfaceTexture) return false;
        // With reuse off, the player drops the surface before it is released, and returning true
        // lets the TextureView free the texture.
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
