package com.obdadex.roxs2.fragment.tab.more.settings;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts exactly the files that OtaFragment.isBinFile accepts.
 */
public final class OtaFirmwareFileFilter implements FileFilter {
    public OtaFirmwareFileFilter() {}

    @Override
    public final boolean accept(File f) {
        return OtaFragment.isBinFile(f);
    }
}
