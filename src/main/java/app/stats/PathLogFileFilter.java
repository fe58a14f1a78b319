/*
 * Accepts only files whose name starts with "path---" and ends with "unknown".
 */
package app.stats;

import java.io.File;
import java.io.FileFilter;

/**
 * 页面路径日志文件过滤器
 */
public final class PathLogFileFilter implements FileFilter {
    @Override
    public final boolean accept(File f) {
        String name = f.getName();
        return name.endsWith("unknown") && name.startsWith("path---");
    }
}
