/*
 * Confirmation dialog with cancel and enable buttons. Cancel only dismisses. Enable dismisses and
 * then, if a callback is set, passes the router's target fragment to
 * EnableCardioCageFragment.onEnableConfirmed. Callback declares no methods, so the dialog reaches
 * the fragment through the AdapterEventRouter object it holds, not through the interface.
 */
package app.ui.dialog2;

import app.listeners.AdapterEventRouter;
import app.listener.ViewClickListener;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import me.yokeyword.fragmentation.SupportActivity;

public final class EnableCardioCageDialog extends BaseDialog {
    public final Button cancelButton;
    public final Button enableButton;
    public EnableCardioCageDialog.Callback callback;

    public interface Callback {
    }

    public EnableCardioCageDialog(SupportActivity supportActivity) {
        super(supportActivity);
        ViewClickListener viewClickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                int id = view.getId();
                // Cancel closes the dialog without touching the callback.
                if (id == R.id.cancel_button) {
                    EnableCardioCageDialog.this.dismiss();
                } else if (id == R.id.enable_button) {
                    // Dismiss runs before the fragment is notified. This is the reverse of the
                    // listener-then-dismiss order in CardioCageConfirmDialog.
                    EnableCardioCageDialog.this.dismiss();
                    if (EnableCardioCageDialog.this.callback != null) {
                        // The callback must be an AdapterEventRouter whose target is an
                        // EnableCardioCageFragment, or this cast throws.
                        EnableCardioCageFragment.onEnableConfirmed((EnableCardioCageFragment) ((AdapterEventRouter) EnableCardioCageDialog.this.callback).target);
                    }
                }
            }
        };
        // 17 equals Android's Gravity.CENTER.
        setGravity(17);
        TextView textView = (TextView) findViewById(R.id.tv_dialog_text);
        TextView textView2 = (TextView) findViewById(R.id.tv_dialog_text2);
        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.enableButton = (Button) findViewById(R.id.enable_button);
        // Only the two buttons get the handler, so ids other than cancel_button and enable_button
        // never reach it.
        this.cancelButton.setOnClickListener(viewClickListener);
        this.enableButton.setOnClickListener(viewClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_enable_cardio_cage;
    }
}
