// The branches of the merged ActionRunnable router that run library internals (concurrent-futures' ResolvableFuture completion, WorkManager's constraint listeners, foreground and cancellation forwarding, the fragment SpecialEffectsController, EasyHttp's callback and log). The served libraries' own
// classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task2

import android.view.ViewGroup
import android.view.View
import app.foreground.ForegroundTask
import app.futures.BaseFuture
import app.futures.SettableResult
import app.listenable.ObservableFuture
import app.resolvable.ResolvableFuture
import app.scheduling.WorkRunner
import app.tracker.ConstraintStateTracker
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup
import com.hjq.http.EasyLog
import com.hjq.http.callback.NormalCallback
import com.hjq.http.request.HttpRequest
import java.util.concurrent.Callable

/**
 * kind picks the branch, and target and arg must match the casts in that branch. Kinds 5 to 7, and
 * any kind other than 0 to 4 and 8, go to the WorkRunner branch.
 */
class ActionRunnableLibraryCopies(val target: Any?, val kind: Int, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val callable = target as Callable<*>
                val listener = arg as TaskFuture.Completion
                try {
                    // A null return is replaced by NULL_RESULT because null in the compare-and-set
                    // below means the future has no value yet.
                    val result = callable.call() ?: ResolvableFuture.NULL_RESULT
                    val future = (listener as TaskFuture.Completer).owner
                    // Complete the owning future with the result if nothing was set yet
                    if (ResolvableFuture.helper.compareAndSetValue(future, null, result)) {
                        ResolvableFuture.complete(future)
                    }
                } catch (throwable: Exception) {
                    (listener as TaskFuture.Completer).setException(throwable)
                }
            }
            1 -> {
                val listeners = target as List<androidx.work.impl.constraints.a_2>
                val state = arg as ConstraintStateTracker
                for (listener in listeners) {
                    // currentState is read on each pass, so every listener gets the value the
                    // tracker holds at that moment.
                    listener.a(state.currentState)
                }
            }
            2 -> {
                val worker = target as ForegroundTask
                val resolver = arg as SettableResult
                // If the worker's future holds a cancellation, the resolver is cancelled and
                // fetchResult() is not called at all.
                if (worker.future.value !is BaseFuture.Cancellation) {
                    resolver.set(worker.worker.fetchResult())
                } else {
                    resolver.cancel(true)
                }
            }
            3 -> {
                val group = target as androidx.fragment.app.e_2.g
                val container = arg as ViewGroup
                // Operations whose fragment has no view yet are skipped. The rest have their state
                // applied to their view within the container.
                for (change in group.c) {
                    val operation = change.a
                    val view = operation.c.getView()
                    if (view != null) {
                        operation.a.applyState(view, container)
                    }
                }
            }
            4 -> NormalCallback.f(target as NormalCallback, arg)
            8 -> EasyLog.e(target as HttpRequest<*>, arg as String)
            else -> {
                val worker = target as WorkRunner
                val resolver = arg as ObservableFuture<*>
                // Only cancellation is passed on here. Any other value of resultFuture leaves the
                // resolver untouched.
                if (worker.resultFuture.value is BaseFuture.Cancellation) {
                    resolver.cancel(true)
                }
            }
        }
    }
}
