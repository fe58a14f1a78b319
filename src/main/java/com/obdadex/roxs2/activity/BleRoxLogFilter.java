/*
 * Accepts ble and rox log files by their name prefix but skips their .zip archives, so zipped
 * copies are never picked up and zipped again.
 */
package com.obdadex.roxs2.activity;

import java.io.File;
import java.io.FileFilter;

public final class BleRoxLogFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return (name.startsWith("ble---") || name.startsWith("rox---")) && !name.endsWith(".zip");
    }
}
