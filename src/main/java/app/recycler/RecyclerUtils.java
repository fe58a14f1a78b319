/*
 * Static helpers of three kinds: setting up a RecyclerView, building parameter summary text, and
 * debug logging. All the RecyclerView methods, whatever their names (disableNestedScroll and
 * disableItemAnimations included), only install a vertical LinearLayoutManager through setup. The
 * append methods all call appendLabel, and the log methods all call log.
 */
package app.recycler;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.SpanTextBuilder;

/**
 * Vertical list set-up, the "label + separator" pieces of the parameter summaries, and call-trace logging.
 */
public final class RecyclerUtils {

    private static final String TAG = "RecyclerUtils";

    private RecyclerUtils() {
    }

    /** Gives the list a vertical {@link LinearLayoutManager}. */
    public static void setup(RecyclerView recyclerView) {
        // The manager uses the list's own context. Any layout manager set earlier is replaced, so
        // calling this twice is harmless.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public static void setUp(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void setupRecyclerView(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void decorate(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void prepare(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void configure(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void initLayoutManager(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void setLinearLayoutManager(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void applyDecoration(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void applyLinearLayout(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void initLayout(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void applyDefaults(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void attach(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void disableNestedScroll(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void setLinearLayout(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void disableItemAnimations(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public static void applyDefaultStyle(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    /** Appends the string {@code resId} and {@code separator} (through {@code sb}) as the next piece of {@code builder}. */
    public static void appendLabel(Context context, int resId, StringBuilder sb, String separator, SpanTextBuilder builder) {
        // sb is never cleared here, so each call passes everything accumulated so far to builder.
        // For example, with "Speed" and then "Time" and separator ": ", builder receives "Speed: "
        // and then "Speed: Time: ".
        sb.append(context.getString(resId));
        sb.append(separator);
        builder.append(sb.toString());
    }

    public static void appendSection(Context context, int resId, StringBuilder sb, String separator, SpanTextBuilder builder) {
        appendLabel(context, resId, sb, separator, builder);
    }

    public static void appendResourceText(Context context, int resId, StringBuilder sb, String separator,
            SpanTextBuilder builder) {
        appendLabel(context, resId, sb, separator, builder);
    }

    public static String concat(String first, String second) {
        // A null argument appears as the text "null".
        return first + second;
    }

    /** Logs {@code prefix + value + suffix}. */
    public static void log(String prefix, Object value, String suffix) {
        // Written at debug level under TAG; a null value prints as "null".
        Log.d(TAG, prefix + value + suffix);
    }

    public static void logCalled(String prefix, Object value, String suffix) {
        log(prefix, value, suffix);
    }

    public static void logJoined(String prefix, Object value, String suffix) {
        log(prefix, value, suffix);
    }

    public static void logLine(String prefix, Object value, String suffix) {
        log(prefix, value, suffix);
    }
}
