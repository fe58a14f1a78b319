/*
 * Routes taps on tool rows to fragment actions, using two integers fixed at construction: kind
 * picks the owning adapter type and action picks the tool. With kind 0 the owner is treated as a
 * DiagnosticsFragment.ToolsAdapter, and its this$0 fragment runs a diagnostics tool, opens a
 * screen or handles the remote-start token. Any other kind treats the owner as a
 * SettingsFragment.OptionsAdapter and opens one of four settings screens. The token is shared
 * under the preference key remote_start_test_token with RemoteTokenDialogListener, which saves it,
 * and TokenRemoveLongClickListener, which deletes it.
 */
package app.listeners2;

import app.prefs.PrefsHolder;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.dev.PagePathActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.tab.more.DebugToolsWebFragment;
import com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment;
import com.obdadex.roxs2.fragment.tab.more.RemoteStartTestFragment;
import com.obdadex.roxs2.fragment.tab.more.SettingsFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.ResetRoxsSelectFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateGSDRoxFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateRoxFragment;
import com.obdadex.roxs2.utils.cache.ACache;
import com.blankj.utilcode.util.Utils;

import app.adapter.FragmentHolder;
import app.ui.ToastHolder;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch: 0 for the diagnostics owner, any other value for the settings owner.
     */
    public final int kind;
    public final FragmentHolder owner;
    /**
     * Index of the tool within the chosen branch; a value with no case does nothing.
     */
    public final int action;

    public ActionClickListener(
            final FragmentHolder owner,
            final int action,
            final int kind
    ) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {

            case 0:
                // The cast requires a ToolsAdapter owner when kind is 0; any other owner type
                // throws ClassCastException here.
                final DiagnosticsFragment.ToolsAdapter diagnosticsOwner = (DiagnosticsFragment.ToolsAdapter) owner;
                final DiagnosticsFragment diagnosticsFragment = diagnosticsOwner.this$0;

                switch (action) {

                    case 0:
                        // Actions 0 to 5 and 8 delegate to DiagnosticsFragment's static helpers,
                        // passing the fragment; actions 6, 7 and 9 open screens directly.
                        DiagnosticsFragment.invokeStarnetTest(diagnosticsFragment);
                        break;

                    case 1:
                        DiagnosticsFragment.invokeSwitchLanguage(diagnosticsFragment);
                        break;

                    case 2:
                        DiagnosticsFragment.invokeApiTest(diagnosticsFragment);
                        break;

                    case 3:
                        DiagnosticsFragment.invokeSubnetTool(diagnosticsFragment);
                        break;

                    case 4:
                        DiagnosticsFragment.invokeDiagnostics(diagnosticsFragment);
                        break;

                    case 5:
                        DiagnosticsFragment.invokeFindLegacyRoxs(diagnosticsFragment);
                        break;

                    case 6:
                        diagnosticsFragment.startActivity(new Intent(
                                diagnosticsFragment.getActivity(),
                                PagePathActivity.class
                        ));
                        break;

                    case 7:
                        diagnosticsFragment.start(LedTestFragment.newInstance(), 1);
                        break;

                    case 8:
                        DiagnosticsFragment.invokeMasterLimitation(diagnosticsFragment);
                        break;

                    case 9:
                        diagnosticsFragment.start(DebugToolsWebFragment.newInstance(), 1);
                        break;

                    case 10:
                        // A non-empty saved token skips the paste dialog.
                        // RemoteTokenDialogListener writes this value and a long press handled by
                        // TokenRemoveLongClickListener removes it.
                        final String token = PrefsHolder
                                .get("")
                                .prefs
                                .getString("remote_start_test_token", "");

                        if (!TextUtils.isEmpty(token)) {
                            diagnosticsFragment.start(RemoteStartTestFragment.newInstance(token), 1);
                            break;
                        }

                        // With no token yet, a dialog built from dialog_remote_token asks for one.
                        // Its OK listener reads the pasted text from this same view, so the view
                        // is handed to it rather than looked up again.
                        final View dialogView = LayoutInflater
                                .from(diagnosticsFragment.getActivity())
                                .inflate(R.layout.dialog_remote_token, null);

                        new AlertDialog.Builder(diagnosticsFragment.getActivity())
                                .setTitle("Paste Token")
                                .setView(dialogView)
                                .setPositiveButton(
                                        "OK",
                                        new RemoteTokenDialogListener(diagnosticsOwner, dialogView)
                                )
                                .setNegativeButton(
                                        "Cancel",
                                        new CancelDialogListener()
                                )
                                .create()
                                .show();
                        break;

                    case 11:
                        // Copies the cached token to the clipboard, then reads the clipboard back,
                        // so the toast shows what the clipboard holds.
                        final String cachedToken = ACache.get().getAsString("token");
                        final ClipboardManager clipboard = (ClipboardManager) Utils
                                .getApp()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        final ClipData clip = ClipData.newPlainText(
                                Utils.getApp().getPackageName(),
                                cachedToken
                        );
                        clipboard.setPrimaryClip(clip);
                        final ClipboardManager clipboard2 = (ClipboardManager) Utils
                                .getApp()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        final ClipData primaryClip = clipboard2.getPrimaryClip();
                        // Stays empty when the clip is missing, has no items, or its first item
                        // cannot be coerced to text; in those cases the toast shows an empty
                        // message.
                        CharSequence text = "";

                        if (primaryClip != null && primaryClip.getItemCount() > 0) {
                            CharSequence coerced = primaryClip.getItemAt(0).coerceToText(Utils.getApp());

                            if (coerced == null) {
                                coerced = text;
                            }

                            text = coerced;
                        }

                        final String message = text.toString();
                        // One Toast is created on first use and kept in ToastHolder; later
                        // messages reuse it through setText, so repeated taps update one toast
                        // instead of making new ones.
                        if (ToastHolder.toast == null) {
                            ToastHolder.toast = Toast.makeText(App.instance, message, Toast.LENGTH_SHORT);
                        }
                        ToastHolder.toast.setText(message);
                        ToastHolder.toast.show();
                        break;
                }

                break;

            default:
                // Any kind other than 0 lands here, so the owner must then be a
                // SettingsFragment.OptionsAdapter or the cast throws.
                final SettingsFragment.OptionsAdapter owner2 = (SettingsFragment.OptionsAdapter) owner;
                final SettingsFragment fragment2 = owner2.this$0;

                switch (action) {

                    // Actions 0 to 3 each push one settings screen; other values fall through and
                    // do nothing.
                    case 0:
                        fragment2.start(UpdateRoxFragment.newInstance(), 1);
                        break;

                    case 1:
                        fragment2.start(UpdateGSDRoxFragment.newInstance(), 1);
                        break;

                    case 2:
                        fragment2.start(ResetRoxsSelectFragment.newInstance(), 1);
                        break;

                    case 3:
                        fragment2.start(EnableCardioCageFragment.newInstance(), 1);
                        break;

                }

        }

    }

}
