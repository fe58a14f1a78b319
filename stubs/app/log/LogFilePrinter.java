/*
 * Stand-in for xLog's FilePrinter (com.elvishew.xlog is not served by any registry): appends each line (made by
 * the formatter, else "time|level|tag|message") to a file in the folder; the file name comes from logFormatter
 * (a new name starts a new file) and the roll policy rolls a file that has grown too big over to name.bak.
 * The printer built last is the file of the loggers whose fileEnabled is set.
 */
package app.log;

import app.format.DurationFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogFilePrinter implements LogPrinter {
    /** the printer built last: where loggers with fileEnabled write */
    public static volatile LogFilePrinter current;

    private final String folderPath;
    private final DurationFormatter logFormatter;
    private final PatternFormatter formatter;
    private final FileSizeRollPolicy rollPolicy;
    private File file;
    private Writer writer;

    LogFilePrinter(Builder builder) {
        folderPath = builder.folderPath;
        logFormatter = builder.logFormatter;
        formatter = builder.formatter;
        rollPolicy = builder.rollPolicy;
    }

    public File getCurrentFile() {
        return file;
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        long now = System.currentTimeMillis();
        String name = logFormatter != null && logFormatter.isPresent() ? logFormatter.format(now) : "log";
        try {
            if (file == null || !file.getName().equals(name) || !file.exists()) {
                open(new File(folderPath, name));
            } else if (rollPolicy != null && rollPolicy.shouldRoll(file)) {
                close();
                File backup = new File(file.getPath() + ".bak");
                backup.delete();
                file.renameTo(backup);
                open(new File(folderPath, name));
            }
            String line = formatter != null ? formatter.flatten(now, priority, tag, message)
                    : now + "|" + Logger2.levelName(priority) + "|" + tag + "|" + message;
            writer.write(line);
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            ConsoleLogger.instance.warn("cannot write log file " + file + ": " + e);
        }
    }

    private void open(File target) throws IOException {
        close();
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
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
        public DurationFormatter logFormatter;
        /** makes a line of one log event */
        public PatternFormatter formatter;
        FileSizeRollPolicy rollPolicy;

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder rollPolicy(FileSizeRollPolicy policy) {
            rollPolicy = policy;
            return this;
        }

        /** The printer; it also becomes the file that loggers with fileEnabled write to. */
        public LogFilePrinter build() {
            LogFilePrinter printer = new LogFilePrinter(this);
            current = printer;
            return printer;
        }
    }
}
