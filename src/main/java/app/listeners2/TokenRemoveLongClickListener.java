/*
 * Clears the saved remote-start token on a long press, so the next remote-start tap in
 * ActionClickListener asks for a token again, then confirms with the shared toast.
 */
package app.listeners2;

import app.prefs.PrefsHolder;

import android.view.View;
import android.widget.Toast;

import com.obdadex.roxs2.base.App;

import app.ui.ToastHolder;

public final class TokenRemoveLongClickListener implements View.OnLongClickListener {

    public final int kind;

    public TokenRemoveLongClickListener(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // Only kind 10 is handled, and it consumes the press by returning true; other kinds return
        // false so the press passes on.
        switch (kind) {

            case 10:
                PrefsHolder.get("")
                        .prefs
                        .edit()
                        .remove("remote_start_test_token")
                        .apply();

                if (ToastHolder.toast == null) {
                    ToastHolder.toast = Toast.makeText(App.instance, "Token removed", Toast.LENGTH_SHORT);
                }
                ToastHolder.toast.setText("Token removed");
                ToastHolder.toast.show();
                return true;

        }

        return false;
    }

}
