/*
 * Checks BleRoxLogFilter by file name alone: names of the form "ble---" or "rox---" plus a
 * timestamp pass, the same name ending ".zip" fails, and a "path---" name fails. No file is
 * created, since accept only looks at the File.
 */
package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/** The filters MainActivity uses to pick the log files it uploads. */
public class LogFileFiltersTest {
    @Test
    public void bleAndRoxLogsAreUploadedButNotTheirZipCopies() {
        BleRoxLogFilter filter = new BleRoxLogFilter();
        assertTrue(filter.accept(new File("ble---1700000000000")));
        assertTrue(filter.accept(new File("rox---1700000000000")));
        assertFalse(filter.accept(new File("rox---1700000000000.zip")));
        assertFalse(filter.accept(new File("path---1700000000000---unknown")));
    }
}
