/*
 * Sets up the base VideoPlayer with a thumbnail image over the video, size type 2 and looping. The
 * thumbnail is shown at full opacity when playing or idle and faded out over 500 ms on the
 * error-state callback.
 */
package com.obdadex.roxs2.view.video;

import animation.AnimatorEndListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obdadex.roxs2.R;

import app.video.VideoPlayer;

public class VideoPlayerProgram extends VideoPlayer {
	public ImageView thumbImage;

	@Override
	public final void init(Context context) {
		super.init(context);
		thumbImage = findViewById(R.id.thumb_image);
		setSizeType(2);
		setLoop(true);
	}

	@Override
	public final void onPlaying() {
		if (thumbImage != null)
			thumbImage.setVisibility(VISIBLE);
		thumbImage.setAlpha(1.0f);
	}

	@Override
	public final void onErrorState() {
		// AnimatorEndListener is handed code 1 and this player, to act once the fade ends.
		thumbImage.animate().alpha(0.0f).setDuration(500).setInterpolator(new LinearInterpolator()).setListener(new AnimatorEndListener(1, this));
	}

	@Override
	public final void onIdle() {
		if (thumbImage != null)
			thumbImage.setVisibility(VISIBLE);
		thumbImage.setAlpha(1.0f);
	}

	@Override
	public final void onUiUpdated() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.video_program_circle_layout;
	}

	public VideoPlayerProgram(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Depends on init having already found thumbImage in the layout.
	 */
	public void setThumb(int resId) {
		thumbImage.setImageResource(resId);
	}

	@Override
	public final void setUp(int result, String message, Object... extras) {
		super.setUp(result, message, extras);
	}

	@Override
	public final void playUrl(int openForm, String url) {
		super.playUrl(1, url);
		// autoPlay is cleared after the base call, and 1 replaces whatever open form the caller
		// passed.
		autoPlay = false;
	}

	@Override
	public final void release() {
		super.release();
	}
}
