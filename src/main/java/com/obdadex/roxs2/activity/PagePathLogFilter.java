/*
 * Accepts only files whose name begins with the page-path prefix "path---".
 */
package com.obdadex.roxs2.activity;

import java.io.File;
import java.io.FileFilter;

public final class PagePathLogFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.getName().startsWith("path---");
    }
}
