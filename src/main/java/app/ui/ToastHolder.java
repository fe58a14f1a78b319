package app.ui;

import android.widget.Toast;

/**
 * The one toast the quick messages reuse, so a new message replaces the one showing.
 */
public final class ToastHolder {

    public static Toast toast;

    private ToastHolder() {
    }
}
