package app.roxlog;

import app.log.LogFilePrinter;

/** The app log's file printer ("rox---" files), set up by MainActivity.initLog. */
public final class RoxLog {
    public static LogFilePrinter printer;

    private RoxLog() {
    }
}
