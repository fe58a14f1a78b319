/*
 * Stand-in for xLog's PatternFlattener (com.elvishew.xlog is not served by any registry): turns one log event
 * into a line by a pattern whose {...} parameters are filled: {d format} date, {l}/{L} short/long level,
 * {t} tag, {m} message.
 */
package app.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Fills a pattern by running each filler over it in turn; unlike xLog's PatternFlattener, which
 * parses its pattern in its constructor and builds its own fillers, this stub takes pattern and
 * parameterFillers as the caller sets them, so with no fillers flatten returns the pattern
 * unchanged.
 */
public class PatternFormatter implements Flattener {
    public static final Pattern PARAMETER_REGEX = Pattern.compile("\\{([^{}]*)\\}");

    public String pattern;
    public ArrayList<ParameterFiller> parameterFillers = new ArrayList<>();

    @Override
    public String flatten(long timeMillis, int level, String tag, String message) {
        String line = pattern;
        for (ParameterFiller filler : parameterFillers) {
            line = filler.fill(line, timeMillis, level, tag, message);
        }
        return line;
    }

    public abstract static class ParameterFiller {
        public final String wrappedParameter;

        protected ParameterFiller(String wrappedParameter) {
            this.wrappedParameter = wrappedParameter;
        }

        protected abstract String value(long timeMillis, int level, String tag, String message);

        String fill(String line, long timeMillis, int level, String tag, String message) {
            return line.replace(wrappedParameter, value(timeMillis, level, tag, message));
        }
    }

    public static class DateFiller extends ParameterFiller {
        private final ThreadLocal<SimpleDateFormat> format;

        public DateFiller(String wrappedParameter, final String dateFormat) {
            super(wrappedParameter);
            format = ThreadLocal.withInitial(() -> new SimpleDateFormat(dateFormat, Locale.US));
        }

        @Override
        protected String value(long timeMillis, int level, String tag, String message) {
            return format.get().format(new Date(timeMillis));
        }
    }

    public static class LevelFiller extends ParameterFiller {
        private final boolean useLongName;

        public LevelFiller(String wrappedParameter, boolean useLongName) {
            super(wrappedParameter);
            this.useLongName = useLongName;
        }

        @Override
        protected String value(long timeMillis, int level, String tag, String message) {
            return useLongName ? Logger2.levelName(level) : Logger2.levelName(level).substring(0, 1);
        }
    }

    public static class TagFiller extends ParameterFiller {
        public TagFiller(String wrappedParameter) {
            super(wrappedParameter);
        }

        @Override
        protected String value(long timeMillis, int level, String tag, String message) {
            return String.valueOf(tag);
        }
    }

    public static class MessageFiller extends ParameterFiller {
        public MessageFiller(String wrappedParameter) {
            super(wrappedParameter);
        }

        @Override
        protected String value(long timeMillis, int level, String tag, String message) {
            return String.valueOf(message);
        }
    }
}
