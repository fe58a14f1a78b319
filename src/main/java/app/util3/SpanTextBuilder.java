/*
 * Collects styled text into one SpannableStringBuilder in two steps. append stores a piece as
 * pending. The next append, or create, writes that piece out with the style fields set in between,
 * then clears those fields. An image piece is written as an ImageSpan over placeholder text. Text
 * style fields set before the first append are cleared by that append, because it flushes an empty
 * pending piece.
 */
package app.util3;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.blankj.utilcode.util.Utils;

/**
 * Builds styled text piece by piece. The style fields set after an {@link #append(CharSequence)} apply to
 * that appended piece; they take effect on the next append or on {@link #create()}, then reset.
 * The boolean fields are one flag under the names the screens use: each makes the piece bold.
 */
public final class SpanTextBuilder {

    /**
     * Serves as the "no colour chosen" marker. A caller who asks for exactly this colour gets no
     * ForegroundColorSpan.
     */
    public static final int COLOR_DEFAULT = 0xFEFFFFFF;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    /**
     * The seven builder fields all point to this one object, so text written through any of them
     * lands in the same result.
     */
    public final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    public final SpannableStringBuilder result = spannableStringBuilder;
    public final SpannableStringBuilder spannable = spannableStringBuilder;
    public final SpannableStringBuilder text = spannableStringBuilder;
    public final SpannableStringBuilder builder = spannableStringBuilder;
    public final SpannableStringBuilder spanned = spannableStringBuilder;
    public final SpannableStringBuilder builtText = spannableStringBuilder;

    public boolean isBold;
    public boolean bold;
    public boolean boldNext;
    public boolean separate;
    public boolean needsSeparator;
    public boolean emphasized;
    public boolean highlight;
    public boolean highlightNext;
    public boolean dimColor;
    public boolean indentNext;

    public int foregroundColor = COLOR_DEFAULT;
    public int color = COLOR_DEFAULT;
    public int fontSize = -1;
    public boolean fontSizeIsDp;

    public int spanType = TYPE_TEXT;
    public int imageResId;
    public int imageAlign;

    /**
     * The piece waiting to be written. It is null after every flush.
     */
    private CharSequence pending;

    /**
     * Flushes the earlier piece first, so style fields set after this call apply to this piece and
     * not to the one before it.
     */
    public SpanTextBuilder append(CharSequence piece) {
        applySpan();
        pending = piece;
        return this;
    }

    /** Writes the pending piece (text or image) with its style into the result. */
    public void applySpan() {
        int start = spannableStringBuilder.length();
        // In image mode the pending text is not written, and reset then discards it.
        if (spanType == TYPE_IMAGE) {
            // A resource id of 0 writes nothing, yet the fields are still reset.
            if (imageResId != 0) {
                spannableStringBuilder.append("<img>");
                spannableStringBuilder.setSpan(new ImageSpan(Utils.getApp(), imageResId, imageAlign), start,
                        spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (pending != null && pending.length() > 0) {
            spannableStringBuilder.append(pending);
            int end = spannableStringBuilder.length();
            if (isBold || bold || boldNext || separate || needsSeparator || emphasized || highlight || highlightNext
                    || dimColor || indentNext) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // foregroundColor wins when both colour fields are set. color is used only when
            // foregroundColor still holds the default.
            int textColor = foregroundColor != COLOR_DEFAULT ? foregroundColor : color;
            if (textColor != COLOR_DEFAULT) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // -1 means no size was chosen. fontSizeIsDp becomes AbsoluteSizeSpan's dip flag: true
            // reads the size as dp, false as pixels.
            if (fontSize != -1) {
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeIsDp), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Runs on every path, so a style can never carry over to the next piece.
        reset();
    }

    private void reset() {
        pending = null;
        isBold = bold = boldNext = separate = needsSeparator = emphasized = false;
        highlight = highlightNext = dimColor = indentNext = false;
        foregroundColor = COLOR_DEFAULT;
        color = COLOR_DEFAULT;
        fontSize = -1;
        fontSizeIsDp = false;
        spanType = TYPE_TEXT;
        imageResId = 0;
        imageAlign = 0;
    }

    /**
     * A second call writes nothing more, because pending is already null, and it returns the same
     * builder. That builder can still be appended to afterwards.
     */
    public SpannableStringBuilder create() {
        applySpan();
        return spannableStringBuilder;
    }

    public SpannableStringBuilder build() {
        return create();
    }

    public SpannableStringBuilder finish() {
        return create();
    }
}
