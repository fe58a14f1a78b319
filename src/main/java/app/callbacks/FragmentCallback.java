package app.callbacks;

import app.ui.dialog2.EnableCardioCageDialog;

/**
 * Hands EnableCardioCageDialog's enable confirmation back to the fragment that opened it; the
 * dialog reads the fragment from target.
 */
public final class FragmentCallback implements EnableCardioCageDialog.Callback {
    public final Object target;

    public FragmentCallback(Object target) {
        this.target = target;
    }
}
