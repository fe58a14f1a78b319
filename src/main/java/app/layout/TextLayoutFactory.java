/*
 * Starts an Android StaticLayout.Builder over characters 0 to end of the given text, at the given
 * width.
 */
package app.layout;

import android.text.StaticLayout;
import android.text.TextPaint;

public final class TextLayoutFactory {
    public static StaticLayout.Builder createBuilder(CharSequence charSequence, int end, TextPaint textPaint, int width) {
        return StaticLayout.Builder.obtain(charSequence, 0, end, textPaint, width);
    }
}
