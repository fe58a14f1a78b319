/*
 * Stand-in for xLog's NeverBackupStrategy (com.elvishew.xlog is not served by any registry): a log file is never
 * rolled over. The argument is the kind the code passes (0).
 */
package app.log;

import java.io.File;

public final class LogBackupStrategy implements BackupStrategy {
    public LogBackupStrategy(int kind) {
    }

    @Override
    public boolean shouldBackup(File file) {
        return false;
    }
}
