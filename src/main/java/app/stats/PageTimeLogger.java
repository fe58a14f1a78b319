/*
 * Records how long a page stayed on screen, both as an appended line in a log file and as an item
 * in an in-memory list.
 */
package app.stats;

import com.obdadex.roxs2.base.App;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.ArrayList;

public final class PageTimeLogger {
    /**
     * Must be assigned before logPageTime runs, because every entry is appended to this file.
     */
    public static File logFile;
    public static final String logDir = App.instance.getFilesDir().getPath() + "/log";
    public static final ArrayList<PagePathItem> pageTimeRecords = new ArrayList<>();

    public static void logPageTime(long startTs, long endTs, String pageName, String simpleName) {
        long totalTime = endTs - startTs;
        // Each entry ends with a comma, so the file is a run of objects without surrounding
        // brackets. For example, start 1000 and end 4000 give total_time 3000.
        String logEntry = "{\"start_ts\":" + startTs + ",\"end_ts\":" + endTs + ",\"total_time\":" + totalTime + ",\"page_name\":\"" + pageName + "\",\"simple_name\":\"" + simpleName + "\"},";
        FileIOUtils.writeFileFromString(logFile, logEntry, true);
        // Kept in memory too, for the page-path viewer (cleared at each start by SplashActivity).
        pageTimeRecords.add(new PagePathItem(pageName, simpleName, totalTime));
    }
}
