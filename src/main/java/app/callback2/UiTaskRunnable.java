package app.callback2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import androidx.constraintlayout.widget.Group;

import app.listeners.MultiEventRouter;
import app.picker.SelectionDialog;
import app.post.PostedRunnable;
import app.task.TaskRunner;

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
import com.obdadex.roxs2.view.setup.SetupTrialsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Runnable posted to handlers. The selector picks both the action and the type target is cast
 * to, so a mismatched pair throws ClassCastException inside run.
 */
public final class UiTaskRunnable implements Runnable {
    public final int selector; public final Object target;
    public UiTaskRunnable(int i, Object obj) { this.selector = i; this.target = obj; }
    @Override public final void run() {
        switch (selector) {
            // This resends the file name; OtaProgressCallback posts it 2000 ms after a failed name
            // reply.
            case 0: { OldOtaDialogActivity activity = ((OldOtaDialogActivity.OtaCallback) target).activity; OldOtaDialogActivity.sendFileName(activity); break; }
            // Excluded MACs are cleared only for BONDED and UNLOCK_BONDED searches, and other
            // search types keep their exclusions.
            case 1: { BleSearchManager m = (BleSearchManager) target; if (m.searchType.equals(BleSearchManager.SearchType.BONDED) || m.searchType.equals(BleSearchManager.SearchType.UNLOCK_BONDED)) m.excludedMacs.clear(); break; }
            // Value 4 is View.INVISIBLE, so the groups keep their layout space. PostedRunnable 3
            // then runs about 10 ms later on thirdRecycler's queue.
            case 2: { SelectionDialog dlg = (SelectionDialog) target; for (Group g2 : (ArrayList<Group>) dlg.groups) g2.setVisibility(4); dlg.thirdRecycler.postDelayed(new PostedRunnable(3, dlg), 10L); break; }
            case 3: SetupTrialsView.collapse((SetupTrialsView) target); break;
            case 4: BallPassingCustomSetupActivity.runPosted((BallPassingCustomSetupActivity) target); break;
            case 5: OrderCustomSetupActivity.runPosted((OrderCustomSetupActivity) target); break;
            case 6: GameSessionActivity.runPosted((GameSessionActivity) target); break;
            case 7: ShooterCustomSetupActivity.runPosted((ShooterCustomSetupActivity) target); break;
            case 8: GameTargetPracticeActivity.runPosted((GameTargetPracticeActivity) target); break;
            case 9: TargetPracticeCustomSetupActivity.runPosted((TargetPracticeCustomSetupActivity) target); break;
            case 10: SoundTestFragment.runPosted((SoundTestFragment) target); break;
            case 11: BaseResultDetailFragment.runPosted((BaseResultDetailFragment) target); break;
            case 12: OtaFragment.runPosted((OtaFragment) target); break;
            case 13: ((com.google.android.material.timepicker.g) target).j(); break;
            // The work is moved onto the runner's queue instead of running on the thread that ran
            // this.
            case 14: TaskRunner r = (TaskRunner) target; r.queue.post(new MultiEventRouter(19, r)); break;
            case 15: {
                // once per process: hand the locales stored by the app over to the framework locale service
                int i2 = Build.VERSION.SDK_INT;
                // Only API 33 and later do the hand-over. Below that nothing is written, but the
                // flag is still set at the end.
                if (i2 >= 33) {
                    Context ctx = (Context) target;
                    ComponentName cmp = new ComponentName(ctx, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = ctx.getPackageManager();
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED. Enabling the component at the end
                    // marks the hand-over as done, and that mark persists across processes, so
                    // later processes skip this block.
                    if (pm.getComponentEnabledSetting(cmp) != 1) {
                        J.f_2 requested;
                        if (i2 >= 33) {
                            // the first live delegate that has a context supplies the locale service
                            Object localeService = null;
                            Iterator<WeakReference<f.f_2>> iterator = f.f_2.w.iterator();
                            while (iterator.hasNext()) {
                                f.f_2 delegate = iterator.next().get();
                                if (delegate == null) continue;
                                Context context = delegate.f();
                                if (context == null) continue;
                                localeService = context.getSystemService("locale");
                                break;
                            }
                            if (localeService != null) {
                                LocaleList list = f.f_2.b_2.a(localeService);
                                requested = new J.f_2(new J.k_2(list));
                            } else {
                                requested = J.f_2.b;
                            }
                        } else {
                            requested = f.f_2.s_2;
                            if (requested == null) requested = J.f_2.b;
                        }
                        // The stored locales are written only when the framework list is empty, so
                        // a locale already set there is never overwritten.
                        if (requested.a.isEmpty()) {
                            String currentLocales = C.i_2.b(ctx);
                            Object localeManager = ctx.getSystemService("locale");
                            // With no locale manager nothing is written, yet the component is
                            // still enabled below, so no later process retries.
                            if (localeManager != null) f.f_2.b_2.b(localeManager, f.f_2.a_2.a(currentLocales));
                        }
                        // Flags value 1 is DONT_KILL_APP, so enabling the marker component does
                        // not stop the running process.
                        pm.setComponentEnabledSetting(cmp, 1, 1);
                    }
                }
                // This is set on every path, including old API levels and an already enabled
                // component, so it records only that the check ran.
                f.f_2.v = true; break;
            }
            default: ((app.widget.ToggleTarget) target).setActive(true); break;
        }
    }
}
