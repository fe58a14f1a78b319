/*
 * Stand-in for xLog's PrinterSet (com.elvishew.xlog is not served by any registry): hands each line to every
 * printer it holds. The first argument is the kind the code passes (1 = a printer set).
 */
package app.log;

public final class CompositePrinter implements LogPrinter {
    private final LogPrinter[] printers;

    public CompositePrinter(int kind, LogPrinter... printers) {
        this.printers = printers;
    }

    /** Whether the given printer is one of these (a logger with the file among its printers writes it once). */
    public boolean contains(LogPrinter printer) {
        return java.util.Arrays.asList(printers).contains(printer);
    }

    @Override
    public void log(int priority, String tag, String message) {
        for (LogPrinter printer : printers) {
            printer.log(priority, tag, message);
        }
    }
}
