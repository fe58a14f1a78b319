/*
 * Opens the video screen requested by an intercepted router URL. It reads the video JSON and the
 * action from the URL's query through BaseWebFragment's getQueryString. Each video's game must be
 * known to GameRegistry, otherwise the missing game is reported instead.
 */
package com.obdadex.roxs2.fragment.base;

import app.brightness.GameRegistry;

import android.text.TextUtils;

import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.model.video.HowToVideo;
import com.obdadex.roxs2.model.video.VideoItem;

import app.json.JsonParser;

public abstract class BaseDrillsFragment extends BaseWebFragment {


    /**
     * Does nothing when the video parameter is null or empty. A howto action parses a HowToVideo,
     * which may have no game at all. Any other action, including none, parses a VideoItem whose
     * game must exist. Member intro videos open the community view, and all others get the action
     * passed on.
     */
    public void onDrills() {
        String action = getQueryString("action");
        String video = getQueryString("video");
        if (TextUtils.isEmpty(video))
            return;
        if ("howto".equals(action)) {
            HowToVideo howToVideo = (HowToVideo) JsonParser.INSTANCE
                    .fromJson(HowToVideo.class, video);
            if (howToVideo.noGame() || GameRegistry.findGame(howToVideo.game_id) != null) {
                VideoDetailsActivity.startHowTo(_mActivity, howToVideo);
            } else {
                GameRegistry.reportMissingGame(_mActivity, howToVideo.game_id);
            }
        } else {
            VideoItem videoItem = (VideoItem) JsonParser.INSTANCE.fromJson(VideoItem.class, video);
            if (GameRegistry.findGame(videoItem.game_id) != null) {
                if (videoItem.isMemberIntroVideo()) {
                    VideoDetailsActivity.startCommunity(_mActivity, videoItem.intro_title, videoItem);
                } else {
                    VideoDetailsActivity.start(_mActivity, videoItem, action);
                }
            } else {
                GameRegistry.reportMissingGame(_mActivity, videoItem.game_id);
            }
        }
    }

    @Override
    public abstract int getLayoutResId();
}
