package app.listener;

import android.view.View;

import app.bitmap.BitmapUtils;

/**
 * Click listener that drops a second click on the same view within one second. Subclasses override
 * {@link #onViewClick(View)} (or one of the other spellings the screens use).
 */
public abstract class ViewClickListener implements View.OnClickListener {

    private static final long FAST_CLICK_WINDOW_MS = 1000L;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        long now = System.currentTimeMillis();
        long last = BitmapUtils.lastClickTime;
        if (BitmapUtils.lastClickId == id && last > 0L && now - last < FAST_CLICK_WINDOW_MS) {
            return;
        }
        BitmapUtils.lastClickTime = now;
        BitmapUtils.lastClickId = id;
        onViewClick(view);
    }

    public void onViewClick(View view) {
        onSingleClick(view);
    }

    public void onSingleClick(View view) {
        onViewClicked(view);
    }

    public void onViewClicked(View view) {
    }
}
