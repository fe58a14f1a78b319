/*
 * Creates tagged loggers that print through a SequenceViewHelper printer, and also through
 * filePrinter when it is set.
 */
package logging;

import app.layout2.SequenceViewHelper;
import app.log.CompositePrinter;
import app.log.LogFilePrinter;
import app.log.Logger3;
import app.log.Logger2;
import app.log.LogPrinter;

public final class LoggerProvider {
    /**
     * Read on each getLogger call, so loggers built before it is assigned have no file output.
     */
    public static LogFilePrinter filePrinter;

    public static Logger2 getLogger(String tag) {
        LogPrinter[] printers;
        LogFilePrinter printer = filePrinter;
        if (printer != null) {
            printers = new LogPrinter[]{new SequenceViewHelper(1), printer};
        } else {
            Logger3.d("getLogger#: mFilePrinter is null");
            printers = new LogPrinter[]{new SequenceViewHelper(1)};
        }

        Logger2.Builder builder = new Logger2.Builder();
        // Integer.MIN_VALUE is the smallest int, so no level value falls below it.
        builder.logLevel = Integer.MIN_VALUE;
        builder.tag = tag;
        builder.withThread = true;
        builder.withStackTrace = true;
        builder.withBorder = true;

        // One printer is used directly; two or more are combined in a CompositePrinter.
        if (printers.length == 0) {
            builder.printer = null;
        } else if (printers.length == 1) {
            builder.printer = printers[0];
        } else {
            builder.printer = new CompositePrinter(1, printers);
        }

        return builder.build();
    }
}
