package com.obdadex.roxs2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util3.AppPaths;

import logging.LoggerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * App.onCreate's logger set-up: a line that a pod logger (LoggerProvider, as the BLE layer uses it) logs lands in
 * the log directory, in the pattern App gives the file printer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogFileTest {

    @Test
    public void loggedLineLandsInTheLogFileAsDateLevelTagMessage() throws Exception {
        LoggerProvider.getLogger("read_battery").log(4, "probe line 42");
        StringBuilder all = new StringBuilder();
        File[] files = new File(AppPaths.getLogDir()).listFiles();
        assertTrue("no log file written", files != null && files.length > 0);
        for (File file : files) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        String text = all.toString();
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\|I\\|read_battery\\|.*probe line 42.*"));
        assertEquals("the line is written once", text.indexOf("probe line 42"), text.lastIndexOf("probe line 42"));
    }
}
