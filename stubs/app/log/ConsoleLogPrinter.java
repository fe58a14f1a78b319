/*
 * Stand-in for xLog's AndroidPrinter (com.elvishew.xlog is not served by any registry): prints each line to
 * android.util.Log. The argument is the kind the code passes (1 = the console printer).
 */
package app.log;

import android.util.Log;

public final class ConsoleLogPrinter implements LogPrinter {
    public ConsoleLogPrinter(int kind) {
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
