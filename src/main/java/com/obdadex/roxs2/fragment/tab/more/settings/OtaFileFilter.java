/*
 * The type fixed at construction picks one of two OtaFragment file tests, so one filter class can
 * be handed to File.listFiles for either kind of file.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import java.io.File;
import java.io.FileFilter;

/**
 * Type 0 accepts files by isMlvFile. Every other type accepts files by isMp3File.
 */
public final class OtaFileFilter implements FileFilter {
    public final int type;

    public OtaFileFilter(int type) {
        this.type = type;
    }

    @Override
    public final boolean accept(File f) {
        // The initial true is always overwritten, because the switch has a default branch.
        boolean accepted = true;
        switch (type) {
            case 0:
                accepted = OtaFragment.isMlvFile(f);
                break;
            default:
                accepted = OtaFragment.isMp3File(f);
        }
        return accepted;
    }
}
