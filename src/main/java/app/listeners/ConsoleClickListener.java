/*
 * Forwards console button clicks to ConsoleActivity's static handlers. Kind 0 goes to
 * onVolumeMinClick and every other kind to onCommand79Click, each receiving the activity and the
 * clicked view.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.ConsoleActivity;

public final class ConsoleClickListener implements View.OnClickListener {

    public final int kind;
    public final ConsoleActivity activity;

    public ConsoleClickListener(ConsoleActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                ConsoleActivity.onVolumeMinClick(activity, v);
                return;
            default:
                ConsoleActivity.onCommand79Click(activity, v);
                return;
        }
    }

}
