/*
 * Routes a view's long click by kind: kind 0 casts target to ConsoleActivity, and any other kind
 * casts it to DeviceFoundedFragment, so a mismatched target throws. The handler's boolean goes
 * back to Android, where true means the long click was consumed.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.fragment.dev.DeviceFoundedFragment;

/**
 * Long-click listener that forwards to the handler selected by {@code kind}.
 */
public final class LongClickRouter implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (kind) {
            case 0: return ConsoleActivity.onVolumeMaxLongClick((ConsoleActivity) target, v);
            default: return ((DeviceFoundedFragment) target).onClearLongClick(v);
        }
    }
}
