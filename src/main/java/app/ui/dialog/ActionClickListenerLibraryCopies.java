// The branch of the merged app.ui.dialog.ActionClickListener router that runs library internals (Material's Snackbar
// action click, which runs the wrapped listener and then dismisses the bar). The served library's own class is the one
// built: this file stays in left-out.txt (see README, "Library copies left out").
package app.ui.dialog;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

final class ActionClickListenerLibraryCopies implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object argument;

    ActionClickListenerLibraryCopies(int action, Object owner, Object argument) {
        this.action = action;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 8: {
                // Runs the wrapped listener first, then calls b(1) on the snackbar. The argument
                // must be a View.OnClickListener.
                Snackbar snackbar = (Snackbar) this.owner;
                ((View.OnClickListener) this.argument).onClick(view);
                snackbar.b(1);
                return;
            }
        }
    }
}
