/*
 * Stand-in for xLog's BackupStrategy (com.elvishew.xlog is not served by any registry): whether a file printer's
 * current log file is rolled over to a backup before the next line.
 */
package app.log;

import java.io.File;

public interface BackupStrategy {
    boolean shouldBackup(File file);
}
