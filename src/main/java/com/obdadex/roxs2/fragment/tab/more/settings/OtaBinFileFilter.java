package com.obdadex.roxs2.fragment.tab.more.settings;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts exactly the files that OtaFragment.isZipFile accepts.
 */
public final class OtaBinFileFilter implements FileFilter {
    public OtaBinFileFilter() {}

    @Override
    public final boolean accept(File f) {
        return OtaFragment.isZipFile(f);
    }
}
