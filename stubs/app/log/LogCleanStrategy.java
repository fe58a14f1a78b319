/*
 * Stand-in for xLog's NeverCleanStrategy (com.elvishew.xlog is not served by any registry): old log files are
 * never deleted by the printer (the app's uploaders delete them). The argument is the kind the code passes (1).
 */
package app.log;

import java.io.File;

public final class LogCleanStrategy implements CleanStrategy {
    public LogCleanStrategy(int kind) {
    }

    @Override
    public boolean shouldClean(File file) {
        return false;
    }
}
