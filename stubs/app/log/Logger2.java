/*
 * Stand-in for xLog's Logger (com.elvishew.xlog is not served by any registry; the code names it
 * app.log/log/m3.Logger2 and Logger): a logger with its own settings, any unset one taken from the global
 * LogConfig. A line is printed when the logger is enabled and its level is at least logLevel (2 verbose ..
 * 6 error, as android.util.Log); to the console printer (the logger's, else the global one, else
 * android.util.Log) when consoleEnabled, and to the first LogFilePrinter built (App's) when fileEnabled. withThread,
 * withStackTrace and withBorder add the thread, the caller and a border to the message.
 */
package app.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Locale;

public class Logger2 {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    private static final LogPrinter ANDROID = (priority, tag, message) -> {
        for (int start = 0; start < message.length(); start += 4000) {
            Log.println(priority, tag, message.substring(start, Math.min(message.length(), start + 4000)));
        }
        if (message.isEmpty()) {
            Log.println(priority, tag, message);
        }
    };

    /** settings of a logger made with new Logger2() (all from the global config when null) */
    public LogConfig config;
    public LogPrinter printer;
    private final Builder own;

    public Logger2() {
        own = new Builder();
    }

    Logger2(Builder builder) {
        own = builder;
        printer = builder.printer;
    }

    public static String levelName(int level) {
        switch (level) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
            case 7:
                return "ASSERT";
            default:
                return "LEVEL" + level;
        }
    }

    private LogConfig cfg() {
        return config != null ? config : Logger3.config;
    }

    /** Prints the object: a throwable with its stack trace, an array or collection by its items. */
    public void log(int level, Object msg) {
        String text;
        if (msg instanceof Throwable) {
            text = stackTrace((Throwable) msg);
        } else if (msg instanceof Object[]) {
            text = Arrays.deepToString((Object[]) msg);
        } else {
            text = String.valueOf(msg);
        }
        print(level, text);
    }

    public void log(int level, String format, Object... args) {
        print(level, args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
    }

    public void log(int level, String msg, Throwable t) {
        print(level, (msg == null ? "" : msg + '\n') + stackTrace(t));
    }

    public void v(String msg) {
        print(VERBOSE, msg);
    }

    public void d(String msg) {
        print(DEBUG, msg);
    }

    public void i(String msg) {
        print(INFO, msg);
    }

    public void w(String msg) {
        print(WARN, msg);
    }

    public void e(String msg) {
        print(ERROR, msg);
    }

    public static String stackTrace(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    void print(int level, String message) {
        LogConfig cfg = cfg();
        boolean enabled = own.enabled != null ? own.enabled : cfg == null || cfg.enabled;
        int logLevel = own.logLevel != null ? own.logLevel : cfg == null ? Integer.MIN_VALUE : cfg.logLevel;
        if (!enabled || level < logLevel) {
            return;
        }
        String tag = own.tag != null ? own.tag : cfg == null ? "X-LOG" : cfg.tag;
        boolean console = own.consoleEnabled != null ? own.consoleEnabled : cfg == null || cfg.consoleEnabled;
        boolean file = own.fileEnabled != null ? own.fileEnabled : cfg != null && cfg.fileEnabled;
        String text = decorate(message == null ? "null" : message, cfg);
        if (cfg != null && cfg.interceptor != null) {
            text = cfg.interceptor.intercept(level, tag, text);
            if (text == null) {
                return;
            }
        }
        if (console) {
            LogPrinter out = printer != null ? printer : Logger3.printer != null ? Logger3.printer : ANDROID;
            out.log(level, tag, text);
        }
        LogFilePrinter filePrinter = LogFilePrinter.defaultPrinter;
        if (file && filePrinter != null && filePrinter != printer
                && !(printer instanceof CompositePrinter && ((CompositePrinter) printer).contains(filePrinter))) {
            filePrinter.log(level, tag, text);
        }
    }

    private String decorate(String message, LogConfig cfg) {
        StringBuilder sb = new StringBuilder();
        if (Boolean.TRUE.equals(own.withThread)) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        int depth = Boolean.TRUE.equals(own.withStackTrace) ? Math.max(1, cfg == null ? 1 : cfg.stackDepth) : 0;
        if (depth > 0) {
            int shown = 0;
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                String cls = e.getClassName();
                if (cls.startsWith("app.log.")) {
                    continue;
                }
                sb.append("\tat ").append(e).append('\n');
                if (++shown >= depth) {
                    break;
                }
            }
        }
        sb.append(message);
        if (Boolean.TRUE.equals(own.withBorder)) {
            String line = "────────────────────────────────────────";
            return "┌" + line + '\n' + "│ " + sb.toString().replace("\n", "\n│ ") + '\n' + "└" + line;
        }
        return sb.toString();
    }

    /** The settings of one logger (unset ones come from the global config), usable to log directly. */
    public static class Builder {
        public Integer logLevel;
        public String tag;
        public Boolean enabled;
        public Boolean consoleEnabled;
        public Boolean fileEnabled;
        public Boolean withThread;
        public Boolean withStackTrace;
        public Boolean withBorder;
        public LogPrinter printer;

        public Logger2 build() {
            Builder copy = new Builder();
            copy.logLevel = logLevel;
            copy.tag = tag;
            copy.enabled = enabled;
            copy.consoleEnabled = consoleEnabled;
            copy.fileEnabled = fileEnabled;
            copy.withThread = withThread;
            copy.withStackTrace = withStackTrace;
            copy.withBorder = withBorder;
            copy.printer = printer;
            return new Logger2(copy);
        }

        /** Prints at INFO with these settings. */
        public void log(String msg) {
            build().print(INFO, msg);
        }

        public void d(String msg) {
            build().print(DEBUG, msg);
        }

        public void i(String msg) {
            build().print(INFO, msg);
        }

        public void w(String msg) {
            build().print(WARN, msg);
        }

        public void e(String msg) {
            build().print(ERROR, msg);
        }
    }
}
