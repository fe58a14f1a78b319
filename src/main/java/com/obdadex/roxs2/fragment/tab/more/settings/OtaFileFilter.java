package com.obdadex.roxs2.fragment.tab.more.settings;

import java.io.File;
import java.io.FileFilter;

/**
 * Type 0 accepts files by acceptMlvFile. Every other type accepts files by acceptMp3File.
 */
public final class OtaFileFilter implements FileFilter {
    public final int type;

    public OtaFileFilter(int type) {
        this.type = type;
    }

    @Override
    public final boolean accept(File f) {
        boolean accepted = true;
        switch (type) {
            case 0:
                accepted = OtaFragment.acceptMlvFile(f);
                break;
            default:
                accepted = OtaFragment.acceptMp3File(f);
        }
        return accepted;
    }
}
