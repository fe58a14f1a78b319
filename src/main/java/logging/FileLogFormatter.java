/*
 * Builds log file names of the form app---<day>---<stored key>.log from a timestamp, using a
 * per-thread yyyy-MM-dd format.
 */
package logging;

import app.format.DurationFormatter;
import app.task2.TextJoins;
import app.util3.RoxsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class FileLogFormatter implements DurationFormatter {
    /**
     * Must be assigned before format is called, since format reads it without a null check.
     */
    public logging.ThreadLocalDateFormat dateFormat;

    /** The per-thread date format of the log file names, under the name the app set-up uses. */
    public static final class ThreadLocalDateFormat extends logging.ThreadLocalDateFormat {
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final String format(long timeMillis) {
        String storeKey = RoxsUtils.getStoredKey();
        SimpleDateFormat format = (SimpleDateFormat) this.dateFormat.get();
        // The cached per-thread format is reused, so the zone is reset to the current default on
        // each call.
        format.setTimeZone(TimeZone.getDefault());
        return TextJoins.concat(new StringBuilder()
                        .append("app---")
                        .append(format.format(new Date(timeMillis)))
                        .append("---"),
                storeKey,
                ".log"
        );
    }
}
