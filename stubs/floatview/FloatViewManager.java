/*
 * Stand-in for the floating magnet view library's manager (EnFloatingView's library, not served;
 * named here in the package the app imports): the one floating view of the app and the content
 * layout it is attached to. Activities move the view into their own content layout when they
 * start (see findContentLayout).
 */
package floatview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewManager {
    private static final FloatViewManager INSTANCE = new FloatViewManager();

    public FloatView floatView;
    public FrameLayout container;

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    /** The activity's content frame (android.R.id.content), or null when it has none yet. */
    public static FrameLayout findContentLayout(Activity activity) {
        if (activity == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }
}
