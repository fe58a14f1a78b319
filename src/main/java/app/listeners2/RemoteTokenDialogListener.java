/*
 * Handles the OK button of the remote-start token dialog. It reads the pasted token from the
 * dialog view, opens RemoteStartTestFragment with it on the owner's this$0 fragment, and saves it
 * so later taps skip the dialog.
 */
package app.listeners2;

import app.prefs.PrefsHolder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment;
import com.obdadex.roxs2.fragment.tab.more.RemoteStartTestFragment;

import app.views.ViewHelper;

public final class RemoteTokenDialogListener implements DialogInterface.OnClickListener {

    public final DiagnosticsFragment.ToolsAdapter owner;
    public final View view;

    public RemoteTokenDialogListener(final DiagnosticsFragment.ToolsAdapter owner, final View view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The text is not checked here. An empty value is still saved, and because it is empty the
        // next remote-start tap shows the dialog again.
        final String token = ViewHelper.getText((EditText) view.findViewById(R.id.tv_token));

        RemoteStartTestFragment remoteStartTestFragment = RemoteStartTestFragment.newInstance(token);
        owner.this$0.start(remoteStartTestFragment, 1);
        PrefsHolder.get("").put("remote_start_test_token", token);
    }

}
