/*
 * Sets up the base VideoPlayer for drill playback with its own layout, size type 1 and looping. A
 * progress bar appears on start, hides on the error callback and follows the Progress fraction,
 * while the play button icon tracks the player state.
 */
package com.obdadex.roxs2.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obdadex.roxs2.R;
import com.lzy.okgo.model.Progress;

import app.video.VideoPlayer;

public class VideoPlayerDrill extends VideoPlayer {
	public boolean showPlayButton = true;
	public ProgressBar progressBar;

	@Override
	public int getLayoutId() {
		return R.layout.video_drill_layout;
	}

	@Override
	public final void init(Context context) {
		super.init(context);
		progressBar = findViewById(R.id.progress_bar);
		setSizeType(1);
		setLoop(true);
	}

	@Override
	public final void onStart() {
		progressBar.setVisibility(VISIBLE);
	}

	@Override
	public final void onError2() {
		progressBar.setVisibility(INVISIBLE);
	}

	@Override
	public final void onProgress(Progress progress) {
		// The fraction is scaled to a percentage and truncated, so 0.375 becomes 37.
		progressBar.setProgress((int) (progress.fraction * 100));
	}

	@Override
	public final void onPlaying() {
	}

	@Override
	public final void onErrorState() {
	}

	@Override
	public final void onIdle() {
	}

	@Override
	public final void onUiUpdated() {
		// When showPlayButton is false the button's visibility is left untouched; state 2 shows
		// the pause icon, any other state the play icon.
		if (showPlayButton) {
			playButton.setVisibility(VISIBLE);
			if (currentState == 2)
				playButton.setImageResource(R.drawable.video_circle_layout_pause);
			else
				playButton.setImageResource(R.drawable.video_circle_layout_play);
		}
	}

	public VideoPlayerDrill(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void setShowPlayButton(final boolean showPlayButton) {
		this.showPlayButton = showPlayButton;
	}

	@Override
	public final void setUp(int result, String message, Object... extras) {
		super.setUp(result, message, extras);
	}

	@Override
	public final void playUrl(int openForm, String url) {
		// The caller's open form is ignored and 0 is always passed.
		super.playUrl(0, url);
	}

	@Override
	public final void release() {
		super.release();
	}
}
