/*
 * Runs one posted UI task chosen by selector, casting target to the type that case needs. A
 * selector paired with a target of another type fails with ClassCastException. Most cases call one
 * method on an activity, fragment or view. Case 0 is the task OtaProgressCallback posts two
 * seconds after a failed reply, and case 2 hides a dialog's groups before posting a follow-up
 * task.
 */
package app.callback2;

import androidx.constraintlayout.widget.Group;

import app.picker.SelectionDialog;
import app.post.PostedRunnable;

import com.obdadex.roxs2.activity.game.ballpassing.BallPassingCustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity;
import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.fragment.dev.SoundTestFragment;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.view.ledprogram.ActiveRoxView;
import com.obdadex.roxs2.view.setup.SetupTrialsView;

import java.util.ArrayList;

public final class UiTaskRunnable implements Runnable {
    public final int selector; public final Object target;
    public UiTaskRunnable(int i, Object obj) { this.selector = i; this.target = obj; }
    @Override public final void run() {
        switch (selector) {
            case 0: { OldOtaDialogActivity activity = ((OldOtaDialogActivity.OtaCallback) target).activity; OldOtaDialogActivity.sendFileName(activity); break; }
            // The excluded MACs are cleared only for the two bonded search types. Because equals
            // is called on searchType, a null value would throw.
            case 1: { BleSearchManager m = (BleSearchManager) target; if (m.searchType.equals(BleSearchManager.SearchType.BONDED) || m.searchType.equals(BleSearchManager.SearchType.UNLOCK_BONDED)) m.excludedMacs.clear(); break; }
            // The value 4 is View.INVISIBLE, so the groups keep their layout space. The follow-up
            // PostedRunnable of kind 3 runs 10 ms later on thirdRecycler's message queue.
            case 2: { SelectionDialog dlg = (SelectionDialog) target; for (Group g2 : (ArrayList<Group>) dlg.groups) g2.setVisibility(4); dlg.thirdRecycler.postDelayed(new PostedRunnable(3, dlg), 10L); break; }
            case 3: SetupTrialsView.collapse((SetupTrialsView) target); break;
            case 4: ((BallPassingCustomSetupActivity) target).lightAndReadRoxs(); break;
            case 5: ((OrderCustomSetupActivity) target).scrollToAddSequence(); break;
            case 6: ((GameSessionActivity) target).next(); break;
            case 7: ((ShooterCustomSetupActivity) target).refreshAllRoxs(); break;
            // Calling overridePendingTransition(0, 0) right after finish removes the closing
            // animation.
            case 8: { GameTargetPracticeActivity a = (GameTargetPracticeActivity) target; a.finish(); a.overridePendingTransition(0, 0); break; }
            case 9: ((TargetPracticeCustomSetupActivity) target).lightRoxsLater(); break;
            case 10: ((SoundTestFragment) target).sendCmd(); break;
            case 11: BaseResultDetailFragment.runPosted((BaseResultDetailFragment) target); break;
            case 12: ((OtaFragment) target).finishOtaResult(); break;
            // 13-15: library internals, the bodies are in UiTaskRunnableLibraryCopies
            case 13: case 14: case 15: break;
            // The default case covers every selector outside 0 to 15, negative ones included.
            default: ((ActiveRoxView) target).setActive(true); break;
        }
    }
}
