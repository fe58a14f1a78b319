package com.obdadex.roxs2.eventtrack;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import app.log.Logger3;

/**
 * Records the pages shown and the views tapped, in order, as short "page:", "click:" and "item:"
 * entries; each one is also written to the log.
 */
public final class EventTrackPrivate {
    public static final ArrayList<String> list = new ArrayList<>();

    private EventTrackPrivate() {
    }

    public static void trackActivityResumed(Activity activity) {
        record("page:" + activity.getClass().getSimpleName());
    }

    public static void trackViewOnClick(View view) {
        record("click:" + viewName(view));
    }

    public static void trackItemClick(AdapterView<?> parent, View view, int position) {
        record("item:" + viewName(parent) + "[" + position + "]");
    }

    /** A child position of -1 stands for a click on the group itself. */
    public static void trackExpandableListClick(ExpandableListView parent, View view, int groupPosition, int childPosition) {
        record("item:" + viewName(parent) + "[" + groupPosition + (childPosition < 0 ? "" : "," + childPosition) + "]");
    }

    /** The id's entry name where the view has one, else its class name. */
    static String viewName(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignore) {
                // a generated id: fall back to the class name
            }
        }
        return view.getClass().getSimpleName();
    }

    private static void record(String event) {
        synchronized (list) {
            list.add(event);
        }
        Logger3.info("EventTrack " + event);
    }
}
