package app.bitmap;

import android.graphics.Bitmap;

/**
 * Bitmap scaling, and the last accepted click that the fast-double-click guard compares against.
 */
public final class BitmapUtils {

    public static long lastClickTime;
    public static int lastClickId;

    private BitmapUtils() {
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }
}
