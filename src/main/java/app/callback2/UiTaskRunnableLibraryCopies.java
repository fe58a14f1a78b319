// The cases of the merged app.callback2.UiTaskRunnable router that run library internals (Material's time picker,
// datatransport's work initializer, AppCompat's per-app locale hand-over). The served libraries' own classes are the ones
// built: this file stays in left-out.txt (see README, "Library copies left out").
package app.callback2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import app.listeners.MultiEventRouter;
import app.task.TaskRunner;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class UiTaskRunnableLibraryCopies implements Runnable {
    public final int selector; public final Object target;
    public UiTaskRunnableLibraryCopies(int i, Object obj) { this.selector = i; this.target = obj; }
    @Override public final void run() {
        switch (selector) {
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
        }
    }
}
