/*
 * Stand-in for xLog's platform logger (com.elvishew.xlog is not served by any registry): the logger library's
 * own warnings, to android.util.Log.
 */
package app.log;

import android.util.Log;

public final class ConsoleLogger {
    public static final ConsoleLogger instance = new ConsoleLogger();

    public void warn(String message) {
        Log.w("XLog", message);
    }
}
