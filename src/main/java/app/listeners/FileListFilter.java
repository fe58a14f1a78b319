/*
 * Filters files by asking MainActivity.isCrashLogFile about each one, together with the list given
 * at construction.
 */
package app.listeners;

public final class FileListFilter implements java.io.FileFilter {
    public final java.util.List files;

    public FileListFilter(java.util.ArrayList files) {
        this.files = files;
    }

    @Override
    public final boolean accept(java.io.File file) {
        return com.obdadex.roxs2.activity.MainActivity.isCrashLogFile(files, file);
    }

}
