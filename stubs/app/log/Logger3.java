/*
 * Stand-in for xLog's XLog facade (com.elvishew.xlog is not served by any registry; the code names it under
 * app.log, log, logging, logger, m3 and other packages, and Logger): static logging through the global logger,
 * which App sets up (config, printer, logger); used before that, init() makes one that prints to
 * android.util.Log. Levels as android.util.Log: 2 verbose, 3 debug, 4 info, 5 warn, 6 error.
 */
package app.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger3 {
    public static boolean initialized;
    public static LogConfig config;
    public static LogPrinter printer;
    public static Logger2 logger;

    private Logger3() {
    }

    /** Makes the global logger from the global config and printer when there is none yet. */
    public static synchronized void init() {
        if (logger == null) {
            Logger2 created = new Logger2();
            created.config = config;
            created.printer = printer;
            logger = created;
        }
    }

    private static void at(int level, Object msg) {
        init();
        logger.log(level, msg);
    }

    private static void at(int level, String msg, Throwable t) {
        init();
        logger.log(level, msg, t);
    }

    /** A logger builder with this tag; its unset settings come from the global config. */
    public static Logger2.Builder tag(String tag) {
        Logger2.Builder builder = new Logger2.Builder();
        builder.tag = tag;
        return builder;
    }

    public static void verbose(Object msg) {
        at(Logger2.VERBOSE, msg);
    }

    public static void trace(Object msg) {
        at(Logger2.VERBOSE, msg);
    }

    public static void debug(Object msg) {
        at(Logger2.DEBUG, msg);
    }

    public static void d(Object msg) {
        at(Logger2.DEBUG, msg);
    }

    public static void c(Object msg) {
        at(Logger2.DEBUG, msg);
    }

    public static void logDebug(Object msg) {
        at(Logger2.DEBUG, msg);
    }

    public static void logData(Object msg) {
        at(Logger2.DEBUG, msg);
    }

    /** The object's text (a collection or array item by item). */
    public static void dump(Object msg) {
        at(Logger2.DEBUG, msg instanceof Iterable ? String.valueOf(msg) : msg);
    }

    public static void log(Object msg) {
        at(Logger2.INFO, msg);
    }

    public static void info(Object msg) {
        at(Logger2.INFO, msg);
    }

    public static void logInfo(Object msg) {
        at(Logger2.INFO, msg);
    }

    public static void print(Object msg) {
        at(Logger2.INFO, msg);
    }

    public static void route(Object msg) {
        at(Logger2.INFO, msg);
    }

    public static void warn(Object msg) {
        at(Logger2.WARN, msg);
    }

    public static void warn(String msg, Throwable t) {
        at(Logger2.WARN, msg, t);
    }

    public static void alert(Object msg) {
        at(Logger2.WARN, msg);
    }

    public static void logWarning(Object msg) {
        at(Logger2.WARN, msg);
    }

    public static void error(Object msg) {
        at(Logger2.ERROR, msg);
    }

    public static void error(String msg, Throwable t) {
        at(Logger2.ERROR, msg, t);
    }

    public static void e(Object msg) {
        at(Logger2.ERROR, msg);
    }

    public static void e(String msg, Throwable t) {
        at(Logger2.ERROR, msg, t);
    }

    public static void logError(Object msg) {
        at(Logger2.ERROR, msg);
    }

    public static void logError(String msg, Throwable t) {
        at(Logger2.ERROR, msg, t);
    }

    public static void errorDetail(String msg, Throwable t) {
        at(Logger2.ERROR, msg, t);
    }

    public static void exception(String msg, Throwable t) {
        at(Logger2.ERROR, msg, t);
    }

    /** JSON text indented (an object or array), else as it is. */
    public static void json(String json) {
        String text = json;
        if (json != null) {
            try {
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    text = new JSONObject(trimmed).toString(4);
                } else if (trimmed.startsWith("[")) {
                    text = new JSONArray(trimmed).toString(4);
                }
            } catch (JSONException e) {
                text = json;
            }
        }
        at(Logger2.DEBUG, text);
    }
}
