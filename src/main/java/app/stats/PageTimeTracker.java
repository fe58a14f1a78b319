/*
 * Measures how long pages stay visible and hands each finished visit to PageTimeLogger. Top-level
 * fragments are named by class name and map to the group codes "01" to "05". Sub-pages are keyed
 * by strings that start with their group code and are reported through onShow, onHide and onUnload
 * events. pageStartTimes holds a start time per key, or null once that timing has stopped.
 * startPage restarts every known sub-page in a fragment's group. finishPage closes the last shown
 * sub-page of the group and stops the rest. setPageGroupCode must run before hide events so that
 * only the current group's sub-pages are logged.
 */
package app.stats;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.log.Logger3;

public final class PageTimeTracker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile PageTimeTracker instance;
    /**
     * Stays null until setPageGroupCode runs. A hide event for a key with a start time would then
     * throw in startsWith, so the group must be set first.
     */
    public String currentPageGroup;
    /**
     * These five fields hold the last sub-page shown in each group. finishPage sends onHide to
     * that sub-page when its group's fragment finishes.
     */
    public PageEntry exploreEntry;
    public PageEntry drillsEntry;
    public PageEntry presetsEntry;
    public PageEntry sessionsEntry;
    public PageEntry analyticsEntry;
    /**
     * Keys are fragment class names or group-prefixed sub-page keys, and values are start times in
     * milliseconds. Keys are nulled rather than removed, so setStartTimeForPrefix can later
     * restart them.
     */
    public final HashMap pageStartTimes = new HashMap();

    public static final class PageEntry {
        public final String key;
        public final String pageName;

        public PageEntry(String key, String pageName) {
            this.key = key;
            this.pageName = pageName;
        }
    }

    /**
     * The remembered entry is logged only if it is still timed and belongs to currentPageGroup.
     * After that, every key with the prefix is nulled, so no sub-page of the group keeps running.
     */
    public final void stopPagesWithPrefix(PageEntry entry, String prefix) {
        if (entry != null) {
            handleLifecycleEvent(entry.key, entry.pageName, "onHide");
        }
        // Loops over a snapshot of the keys, so the map can be written during the loop.
        Iterator iterator = new HashSet(this.pageStartTimes.keySet()).iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key.startsWith(prefix)) {
                this.pageStartTimes.put(key, null);
            }
        }
    }

    /**
     * Restarts only keys that already exist with this prefix. A sub-page never shown before gets
     * no entry here.
     */
    public final void setStartTimeForPrefix(long startTime, String prefix) {
        Iterator iterator = new HashSet(this.pageStartTimes.keySet()).iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key.startsWith(prefix)) {
                this.pageStartTimes.put(key, startTime);
            }
        }
    }

    public static PageTimeTracker getInstance() {
        if (instance == null) {
            synchronized (PageTimeTracker.class) {
                if (instance == null) {
                    instance = new PageTimeTracker();
                }
            }
        }
        return instance;
    }

    public final void finishPage(String fragmentClassName, String pageName, String simpleName) {
        // Only fragments started through startPage and not yet cleared carry on. Without a start
        // time the call does nothing.
        Long startTime = (Long) getInstance().pageStartTimes.get(fragmentClassName);
        if (startTime != null) {
            long endTime = System.currentTimeMillis();
            // The five top-level fragments do not log their own time here. Instead they close out
            // their group's sub-pages.
            switch (fragmentClassName) {
                case "AnalyticsFragment":
                    stopPagesWithPrefix(analyticsEntry, "05");
                    break;
                case "MyPresetsFragmentWeb":
                    stopPagesWithPrefix(presetsEntry, "03");
                    break;
                case "SessionsFragment":
                    stopPagesWithPrefix(sessionsEntry, "04");
                    break;
                case "ExploreFragment":
                    stopPagesWithPrefix(exploreEntry, "01");
                    break;
                case "DrillsFragment":
                    stopPagesWithPrefix(drillsEntry, "02");
                    break;
                default: {
                    // A null page name skips logging. An empty one is logged under a fallback name
                    // built from the class name.
                    if (pageName == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(pageName)) {
                        pageName = "Unnamed – " + fragmentClassName;
                    }
                    // For example, a start of 10000 and an end of 12500 give a totalTime of 2500
                    // ms. The start time is not cleared here.
                    long totalTime = endTime - startTime;
                    PageTimeLogger.logPageTime(startTime, endTime, pageName, simpleName);
                    Logger3.print("页面路径#: {\"start_ts\":" + startTime + ",\"end_ts\":" + endTime + ",\"total_time\":" + totalTime + ",\"simple_name\":" + "\"" + simpleName + "\"" + ",\"page_name\":" + "\"" + pageName + "\"" + "}");
                    break;
                }
            }
        }
    }

    public final void startPage(String fragmentClassName) {
        long startTime = System.currentTimeMillis();
        // Records the fragment's own start time first. For the five group fragments, the group's
        // sub-pages are then restarted at the same instant.
        pageStartTimes.put(fragmentClassName, startTime);
        switch (fragmentClassName) {
            case "AnalyticsFragment":
                setStartTimeForPrefix(startTime, "05");
                break;
            case "MyPresetsFragmentWeb":
                setStartTimeForPrefix(startTime, "03");
                break;
            case "SessionsFragment":
                setStartTimeForPrefix(startTime, "04");
                break;
            case "ExploreFragment":
                setStartTimeForPrefix(startTime, "01");
                break;
            case "DrillsFragment":
                setStartTimeForPrefix(startTime, "02");
                break;
            default:
                break;
        }
    }

    /**
     * Calls with an empty key or an empty event type are ignored. Event types other than onShow,
     * onHide and onUnload do nothing.
     */
    public final void handleLifecycleEvent(String fragmentKey, String pageName, String eventType) {
        if (!TextUtils.isEmpty(fragmentKey) && !TextUtils.isEmpty(eventType)) {
            boolean isOnHideOrUnload = eventType.equals("onHide") || eventType.equals("onUnload");
            boolean isOnShow = eventType.equals("onShow");
            if (isOnHideOrUnload) {
                Long startTime = (Long) pageStartTimes.get(fragmentKey);
                if (startTime == null) {
                    return;
                }
                // Hides from another group are dropped, and their start time is kept. For example,
                // with currentPageGroup "02", a hide for key "01abc" is not logged.
                if (!fragmentKey.startsWith(currentPageGroup)) {
                    return;
                }
                long endTime = System.currentTimeMillis();
                long totalTime = endTime - startTime;
                // The first three characters of the key are the page group prefix
                PageTimeLogger.logPageTime(startTime, endTime, fragmentKey.substring(3), pageName);
                // Nulling the start time makes a repeated onHide or onUnload for the same key log
                // nothing.
                pageStartTimes.put(fragmentKey, null);
                Logger3.print("页面路径#: {\"start_ts\":" + startTime + ",\"end_ts\":" + endTime + ",\"total_time\":" + totalTime + ",\"simple_name\":" + "\"" + pageName + "\"" + ",\"page_name\":" + "\"" + fragmentKey.substring(3) + "\"" + "}");
                return;
            }
            if (isOnShow) {
                // Every shown key is timed. Only keys in groups "01" to "05" are also remembered,
                // so finishPage can close them.
                pageStartTimes.put(fragmentKey, System.currentTimeMillis());
                if (fragmentKey.startsWith("01")) {
                    exploreEntry = new PageEntry(fragmentKey, pageName);
                } else if (fragmentKey.startsWith("02")) {
                    drillsEntry = new PageEntry(fragmentKey, pageName);
                } else if (fragmentKey.startsWith("03")) {
                    presetsEntry = new PageEntry(fragmentKey, pageName);
                } else if (fragmentKey.startsWith("04")) {
                    sessionsEntry = new PageEntry(fragmentKey, pageName);
                } else if (fragmentKey.startsWith("05")) {
                    analyticsEntry = new PageEntry(fragmentKey, pageName);
                }
            }
        }
    }

    /**
     * Any unrecognised class name sets "00", so hide events for keys in groups "01" to "05" stop
     * being logged.
     */
    public final void setPageGroupCode(String fragmentClassName) {
        switch (fragmentClassName) {
            case "AnalyticsFragment":
                currentPageGroup = "05";
                break;
            case "MyPresetsFragmentWeb":
                currentPageGroup = "03";
                break;
            case "SessionsFragment":
                currentPageGroup = "04";
                break;
            case "ExploreFragment":
                currentPageGroup = "01";
                break;
            case "DrillsFragment":
                currentPageGroup = "02";
                break;
            default:
                currentPageGroup = "00";
                break;
        }
    }
}
