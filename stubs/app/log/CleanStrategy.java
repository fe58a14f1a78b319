/*
 * Stand-in for xLog's CleanStrategy (com.elvishew.xlog is not served by any registry): whether a file printer
 * deletes an old log file of its folder when it opens a new one.
 */
package app.log;

import java.io.File;

public interface CleanStrategy {
    boolean shouldClean(File file);
}
