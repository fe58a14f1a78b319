/*
 * When an activity is created, adds an EventTrackLayout on top of its window's decor view. Any
 * exception from the lookup or the insertion is caught and handed to Logger3.e, so creating the
 * activity goes on.
 */
package com.obdadex.roxs2.eventtrack;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.log.Logger3;

public final class ActivityCreateLayout extends ActivityLifecycleAdapter {
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ArrayList list = EventTrackPrivate.list;
        try {
            View decorView = activity.getWindow().getDecorView();
            if (decorView instanceof ViewGroup) {
                // Both -1 dimensions in the layout params are MATCH_PARENT, so the layout spans
                // the whole decor view.
                EventTrackLayout eventTrackLayout = new EventTrackLayout(activity);
                ((ViewGroup) decorView).addView(eventTrackLayout, new ViewGroup.LayoutParams(-1, -1));
                // An elevation of 999 draws the layout above sibling views in the decor view that
                // have a lower elevation.
                ViewCompat.setElevation(eventTrackLayout, 999.0f);
            }
        } catch (Exception e) {
            Logger3.e("EventTrackPrivate#addEventTrackLayout", e);
        }
    }
}
