/*
 * resolve and resolveColor forward to getColor, which asks ContextCompat, so all three give the
 * same value read through the given context's resources and theme.
 */
package app.color;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour resource to colour value.
 */
public final class ColorResolver {

    private ColorResolver() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int resolve(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }
}
