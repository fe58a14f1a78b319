/*
 * Reads trimmed text from text views, applies an underlined link look to them, and switches nested
 * scrolling on a list. Many of the public methods only call underline, so each gives the same
 * result.
 */
package app.views;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Text field reads and the underlined "link" look of clickable texts.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** The field's text without surrounding blanks. */
    public static String getText(TextView view) {
        // The text is trimmed before it is returned, so a field holding only spaces reads as empty
        // in isEmpty.
        return view.getText().toString().trim();
    }

    public static String textOf(TextView view) {
        return getText(view);
    }

    public static boolean isEmpty(TextView view) {
        return TextUtils.isEmpty(getText(view));
    }

    /** Underlines the text so it reads as a link. */
    public static void underline(TextView view) {
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
        // turned back on in the next step.
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    public static void applyStyle(TextView view) {
        underline(view);
    }

    public static void applyLinkStyle(TextView view) {
        underline(view);
    }

    public static void applyTextStyle(TextView view) {
        underline(view);
    }

    public static void setupActionView(TextView view) {
        underline(view);
    }

    public static void decorate(TextView view) {
        underline(view);
    }

    public static void styleCancelText(TextView view) {
        underline(view);
    }

    public static void resetView(TextView view) {
        underline(view);
    }

    public static void clearView(TextView view) {
        underline(view);
    }

    public static void clear(TextView view) {
        underline(view);
    }

    public static void styleLabel(TextView view) {
        underline(view);
    }

    public static void styleClickableText(TextView view) {
        underline(view);
    }

    public static void initStyle(TextView view) {
        underline(view);
    }

    public static void setNestedScrollingEnabled(RecyclerView recyclerView, boolean enabled) {
        recyclerView.setNestedScrollingEnabled(enabled);
    }
}
