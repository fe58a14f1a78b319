/*
 * Handles clicks for many unrelated buttons with one listener type. Kind picks the branch, owner
 * is the screen, adapter or dialog the branch acts on, and extra is its argument, most often a
 * prompt dialog to close. Each branch casts both objects to the types its kind needs, so a wrong
 * pairing fails with ClassCastException on click. Kinds 0 to 10 have their own branches, and any
 * other value reaches the diagnostics default.
 */
package app.brightness;

import app.callback2.CommandCallback;
import app.mivoro.LedModePacket;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.adapter.ExpandableRoxsAdapter;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.base.BaseAddRoxsFragment;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.fragment.tab.more.MoreFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.DiagnosisFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;

/**
 * Click listener shared by several screens; {@code kind} selects the handler,
 * {@code owner} and {@code extra} are its arguments.
 */
public final class MultiActionClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;

    public final Object extra;

    /**
     * Arguments come as owner, kind, extra, which differs from the field order. GameRegistry's
     * missing-game prompt passes the activity, 0 and the prompt itself.
     */
    public MultiActionClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Opens the store page, then closes the prompt.
                AppCompatActivity act = (AppCompatActivity) owner;
                // The prompt is dismissed only after startActivity returns.
                // dismissAllowingStateLoss lets the dismissal go through even if the activity's
                // state has already been saved.
                Intent it = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
                it.setData(uri);
                act.startActivity(it);
                ((PromptDialog) extra).dismissAllowingStateLoss();
                break;
            }
            case 1: {
                NewOtaDialogActivity.onPromptPositiveClick(
                        (NewOtaDialogActivity) owner,
                        (PromptDialog) extra,
                        v);
                break;
            }
            case 2: {
                // Lights the host green.
                ExpandableRoxsAdapter adapter = (ExpandableRoxsAdapter) owner;
                HostRoxs host = (HostRoxs) extra;
                String mac = host.mac;
                // The green packet goes to the host's own MAC rather than to a sub device, written
                // through the adapter's BLE manager with a CommandCallback of 3.
                LedModePacket pkt = new LedModePacket("00FF00", 20);
                CommandCallback cb = new CommandCallback(3);
                adapter.bleManager.writePacket(mac, pkt, cb);
                break;
            }
            case 3: {
                ((SequencePlusCustomSetupActivity) owner).onCopyConfirm(
                        (PromptDialog) extra,
                        v);
                break;
            }
            case 4: {
                BaseAddRoxsFragment.confirmNotAddedDialog(
                        (BaseAddRoxsFragment) owner,
                        (PromptDialog2) extra,
                        v);
                break;
            }
            case 5: {
                EnableCardioCageFragment.onPromptConfirmClick((EnableCardioCageFragment) owner, (PromptDialog) extra, v);
                break;
            }
            // Sets the battery model code on the menu dialog, then closes the prompt passed as
            // extra.
            case 6: {
                ((RoxsMoreMenuDialog) owner).setBatteryModel("0A");
                ((PromptDialog) extra).dismissAllowingStateLoss();
                break;
            }
            case 7: {
                ((AllRoxsManageFragment) owner).onPromptConfirmClick((PromptDialog) extra,
                        v);
                break;
            }
            case 8: {
                ((AllRoxsManageFragment) owner).onPrompt2ConfirmClick(
                        (PromptDialog2) extra,
                        v);
                break;
            }
            // Unlike most branches, extra here is a SubRoxs, not a dialog.
            case 9: {
                ((AllRoxsManageFragment) owner).lightRoxNormal((SubRoxs) extra);
                break;
            }
            // Here extra is a long array, handed with the clicked view to the more-tab multi-tap
            // handler.
            case 10: {
                MoreFragment.onMultiTapClick((MoreFragment) owner, (long[]) extra, v);
                break;
            }
            // Any kind below 0 or above 10 lands here. It sends diagnostics feedback first, then
            // closes the prompt.
            default: {
                ((DiagnosisFragment) owner).sendFeedback();
                ((PromptDialog) extra).dismissAllowingStateLoss();
                break;
            }
        }
    }
}
