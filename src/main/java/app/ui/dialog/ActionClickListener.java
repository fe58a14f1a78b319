/*
 * Serves as one reusable click handler whose behavior is chosen by an integer action code fixed at
 * construction. onClick switches on that code and casts owner and argument to the classes that
 * code expects. It then either forwards the clicked view to a handler on the owner or acts
 * directly, for example by dismissing a prompt or toggling a flag. Owner and argument are set once
 * and never change.
 */
package app.ui.dialog;

import android.view.View;

import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.challenge.ExerciseScanActivity;
import com.obdadex.roxs2.activity.game.memory.GameMemoryActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.video.VideoDownloadActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.tab.setup.SetupFragment;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;
import com.google.android.material.snackbar.Snackbar;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 8 have their own branches; any other value, such as 9 or -1, falls to the
     * default.
     */
    public final int action;
    /**
     * Owner and argument are typed Object because each code expects different classes; a
     * mismatched code and object only fails, with ClassCastException, when the view is clicked.
     */
    public final Object owner;
    public final Object argument;

    public ActionClickListener(Object owner, int action, Object argument) {
        super();
        this.action = action;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                // VideoDownloadActivity's start prompt: OK dismisses, then starts the download.
                ((PromptDialog)this.argument).dismissAllowingStateLoss();
                ((VideoDownloadActivity)this.owner).startDownload();
                return;
            }
            case 1: {
                // Calls a static helper, so the owner is passed in explicitly alongside the dialog
                // and the clicked view.
                BaseCustomSetupActivity.onPromptDialogClick(((BaseCustomSetupActivity)this.owner), ((PromptDialog)this.argument), view);
                return;
            }
            case 2: {
                ExerciseScanActivity.confirmReaderNotConnected(((ExerciseScanActivity)this.owner), ((PromptDialog) this.argument), view);
                return;
            }
            case 3: {
                // Flips the group's isShowChart flag, then notifyDataSetChanged makes the whole
                // list rebind so the chart appears or hides; without the notify the screen would
                // stay stale.
                GameMemoryActivity.GroupAdapter adapter = (GameMemoryActivity.GroupAdapter)this.owner;
                ((MemoryGameGroup) this.argument).isShowChart = !((MemoryGameGroup) this.argument).isShowChart;
                adapter.notifyDataSetChanged();
                return;
            }
            case 4: {
                ((OrderCustomSetupActivity)this.owner).confirmDeleteStep(((PromptDialog) this.argument), view);
                return;
            }
            case 5: {
                ((GameSessionActivity)this.owner).onBackConfirmed(((PromptDialog)this.argument), view);
                return;
            }
            case 6: {
                // LedTestFragment's connect prompt: its only button dismisses and leaves the page.
                ((PromptDialog)this.argument).dismissAllowingStateLoss();
                ((LedTestFragment)this.owner).back();
                return;
            }
            case 7: {
                ((RoxsMoreMenuDialog)this.owner).confirmCalibrateAction(((PromptDialog2)this.argument), view);
                return;
            }
            case 8: {
                return; // library internals: the body is in ActionClickListenerLibraryCopies
            }
            // Any unlisted code ends up here and casts owner to SetupFragment, so a wrong code
            // surfaces as a ClassCastException.
            default: {
                ((SetupFragment)this.owner).applyConfirmTurnOff(((PromptDialog)this.argument), view);
            }
        }
    }
}
