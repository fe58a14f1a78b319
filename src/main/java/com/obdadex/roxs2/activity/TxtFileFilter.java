/*
 * Accepts files whose name ends in ".txt", which is how crash files are listed.
 */
package com.obdadex.roxs2.activity;

import java.io.File;
import java.io.FileFilter;

public final class TxtFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.getName().endsWith(".txt");
    }
}
