/*
 * Stand-in for xLog's FileSizeBackupStrategy (com.elvishew.xlog is not served by any registry): a log file is
 * rolled over (kept as name.bak, a new file started) once it is larger than maxSize bytes. mode 0 rolls by
 * size; any other mode keeps one file.
 */
package app.log;

import java.io.File;

public final class FileSizeRollPolicy implements BackupStrategy {
    public long maxSize;
    public int mode;

    @Override
    public boolean shouldBackup(File file) {
        return mode == 0 && maxSize > 0 && file.length() > maxSize;
    }
}
