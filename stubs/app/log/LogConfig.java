/*
 * Stand-in for xLog's LogConfiguration (com.elvishew.xlog is not served by any registry): the global logger's
 * settings: lowest level printed, tag, the on/console/file switches, an interceptor and the stack depth shown.
 */
package app.log;

public final class LogConfig {
    /** Rewrites or drops (null) a message before it is printed. */
    public interface Interceptor {
        String intercept(int level, String tag, String message);
    }

    public final int logLevel;
    public final String tag;
    public final boolean enabled;
    public final boolean consoleEnabled;
    public final boolean fileEnabled;
    public final Interceptor interceptor;
    public final int stackDepth;

    LogConfig(Builder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
        enabled = builder.enabled;
        consoleEnabled = builder.consoleEnabled;
        fileEnabled = builder.fileEnabled;
        interceptor = builder.interceptor;
        stackDepth = builder.stackDepth;
    }

    public static final class Builder {
        public int logLevel = Integer.MIN_VALUE;
        public String tag = "X-LOG";
        public boolean enabled = true;
        public boolean consoleEnabled = true;
        public boolean fileEnabled;
        public Interceptor interceptor;
        public int stackDepth;

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
