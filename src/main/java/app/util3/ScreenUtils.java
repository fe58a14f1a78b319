/*
 * Returns the default display's width in pixels from the window service. getRealScreenWidth uses
 * the full real size, while getScreenWidth uses getSize and gives -1 when the service lookup
 * returns null.
 */
package app.util3;

import android.graphics.Point;
import android.view.WindowManager;

import com.obdadex.roxs2.base.App;

public final class ScreenUtils {
    public static int getRealScreenWidth() {
        WindowManager wm = (WindowManager) App.instance.getSystemService("window");
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) App.instance.getSystemService("window");
        if (wm == null) {
            return -1;
        }
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }
}
