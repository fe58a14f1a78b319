/*
 * Part of the floating magnet view stand-in (named here in the package the app imports): the task
 * the manager posts to the main thread to take the floating view down (kind 0, the only one): the
 * view leaves its container and the manager forgets it.
 */
package floatview;

public final class FloatViewRemover implements Runnable {
    public final int kind;
    public final FloatViewManager manager;

    public FloatViewRemover(int kind, FloatViewManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void run() {
        FloatView view = manager.floatView;
        if (view == null) {
            return;
        }
        if (view.isAttachedToWindow() && manager.container != null) {
            manager.container.removeView(view);
        }
        manager.floatView = null;
    }
}
