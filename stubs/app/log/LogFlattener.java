/*
 * Stand-in for xLog's DefaultFlattener (com.elvishew.xlog is not served by any registry): one line
 * "time|level|tag|message" per log call.
 */
package app.log;

public final class LogFlattener implements Flattener {
    @Override
    public String flatten(long timeMillis, int level, String tag, String message) {
        return timeMillis + "|" + Logger2.levelName(level) + "|" + tag + "|" + message;
    }
}
