/*
 * Forwards each activity resume to EventTrackPrivate.trackActivityResumed and does nothing else.
 */
package com.obdadex.roxs2.eventtrack;

import android.app.Activity;

public final class ActivityResumeTracker extends ActivityLifecycleAdapter {
    @Override
    public final void onActivityResumed(Activity activity) {
        EventTrackPrivate.trackActivityResumed(activity);
    }
}
