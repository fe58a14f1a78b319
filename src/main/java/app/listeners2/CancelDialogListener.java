package app.listeners2;

import android.content.DialogInterface;

/**
 * Cancel handler for the token prompt: closes the dialog without opening the test or saving
 * anything.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
