/*
 * Stand-in for xLog's Flattener (com.elvishew.xlog is not served by any registry): makes the line a file printer
 * writes for one log event.
 */
package app.log;

public interface Flattener {
    String flatten(long timeMillis, int level, String tag, String message);
}
