/*
 * Accepts files whose name starts with the prefix given at construction, such as the offline-data
 * prefixes MainActivity passes.
 */
package com.obdadex.roxs2.activity;

import java.io.File;
import java.io.FileFilter;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file) {
        return file.getName().startsWith(this.prefix);
    }
}
