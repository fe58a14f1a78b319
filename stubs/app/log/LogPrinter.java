/*
 * Stand-in for xLog's Printer (com.elvishew.xlog is not served by any registry; the code names it
 * app.log/logging/printer/A3.LogPrinter): where a logger's lines go.
 */
package app.log;

public interface LogPrinter {
    void log(int priority, String tag, String message);
}
