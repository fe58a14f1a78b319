/*
 * Gives each thread its own yyyy-MM-dd SimpleDateFormat, since instances must not be shared across
 * threads.
 */
package logging;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ThreadLocalDateFormat extends ThreadLocal {
    @Override
    public final Object initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }
}
