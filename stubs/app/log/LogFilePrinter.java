/*
 * Stand-in for xLog's FilePrinter (com.elvishew.xlog is not served by any registry; the code names it
 * B3.LogFilePrinter, fileprinter.FilePrinter and logprinter.FileLogPrinter): appends each line (made by the
 * flattener, else "time|level|tag|message") to a file in the folder. The file name comes from the
 * fileNameGenerator (when it says the name may change, a new name starts a new file); the backup strategy rolls
 * a file over to name.bak; when a new file is opened, the clean strategy picks old files of the folder to delete.
 * The first printer built (App's) is the file of the loggers whose fileEnabled is set.
 */
package app.log;

import app.format.DurationFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogFilePrinter implements LogPrinter {
    /** the first printer built (App's): where loggers with fileEnabled write */
    public static volatile LogFilePrinter defaultPrinter;

    private final String folderPath;
    private final DurationFormatter fileNameGenerator;
    private final Flattener flattener;
    private final BackupStrategy backupStrategy;
    private final CleanStrategy cleanStrategy;
    private File file;
    private Writer writer;

    LogFilePrinter(Builder builder) {
        folderPath = builder.folderPath;
        fileNameGenerator = builder.fileNameGenerator;
        flattener = builder.flattener;
        backupStrategy = builder.backupStrategy;
        cleanStrategy = builder.cleanStrategy;
    }

    public File getCurrentFile() {
        return file;
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        long now = System.currentTimeMillis();
        try {
            if (file == null || !file.exists()
                    || fileNameGenerator != null && fileNameGenerator.isPresent() && !file.getName().equals(fileNameGenerator.format(now))) {
                open(new File(folderPath, fileName(now)));
            } else if (backupStrategy != null && backupStrategy.shouldBackup(file)) {
                close();
                File backup = new File(file.getPath() + ".bak");
                backup.delete();
                file.renameTo(backup);
                open(new File(folderPath, file.getName()));
            }
            String line = flattener != null ? flattener.flatten(now, priority, tag, message)
                    : now + "|" + Logger2.levelName(priority) + "|" + tag + "|" + message;
            writer.write(line);
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            ConsoleLogger.instance.warn("cannot write log file " + file + ": " + e);
        }
    }

    private String fileName(long now) {
        return fileNameGenerator != null ? fileNameGenerator.format(now) : "log";
    }

    private void open(File target) throws IOException {
        close();
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (cleanStrategy != null && dir != null) {
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) {
                    if (f.isFile() && !f.equals(target) && cleanStrategy.shouldClean(f)) {
                        f.delete();
                    }
                }
            }
        }
        file = target;
        writer = new FileWriter(target, true);
    }

    private void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // the file stays as written
            }
            writer = null;
        }
    }

    public static final class Builder {
        final String folderPath;
        /** names the log file for a time */
        public DurationFormatter fileNameGenerator;
        /** makes a line of one log event */
        public Flattener flattener;
        public CleanStrategy cleanStrategy;
        BackupStrategy backupStrategy;

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder backupStrategy(BackupStrategy strategy) {
            backupStrategy = strategy;
            return this;
        }

        /** The printer; the first one built becomes the file that loggers with fileEnabled write to. */
        public LogFilePrinter build() {
            LogFilePrinter printer = new LogFilePrinter(this);
            synchronized (LogFilePrinter.class) {
                if (defaultPrinter == null) {
                    defaultPrinter = printer;
                }
            }
            return printer;
        }
    }
}
