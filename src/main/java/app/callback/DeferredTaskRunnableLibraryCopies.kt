// The branches of the merged DeferredTaskRunnable router that run library internals (Firebase components' lazy set and thread factory, the fragment SpecialEffectsController, EasyHttp's callback, a Firebase task call, ProfileInstaller's delayed start). The served libraries' own
// classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callback

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.View

import androidx.fragment.app.SpecialEffectsController
import androidx.profileinstaller.ProfileInstallerInitializer

import app.task.BackgroundTaskRunnable
import app.task2.ThreadConfig

import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup
import com.google.firebase.messaging.p_2
import com.hjq.http.callback.NormalCallback

import providers.ValueProvider
import tasks.TaskSource

import java.util.Random

/**
 * A Runnable that picks one action by kind and casts target and extra to the types that action
 * needs, so a mismatched pair throws ClassCastException inside run. Kind 0 gives a value provider
 * to a deferred set. Kind 1 runs a command under a thread priority and policy. Kind 2 logs a
 * finished fragment transition and passes the controller to the operation. Kind 3 hands extra to
 * NormalCallback, and kind 7 feeds a call's result into a task source. Any other kind schedules
 * delayed background work on the main looper.
 */
class DeferredTaskRunnableLibraryCopies(private val target: Any, private val kind: Int, private val extra: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val set = target as DeferredValueSet<Any?>
                val provider = extra as ValueProvider<Any?>
                // The null check and the add run under the set's own lock, so they act as one step
                // against any other code that locks the same set.
                synchronized(set) {
                    // While values is null, the provider waits unread in pending. Once values
                    // exists, the provider is resolved at once and only its value is kept.
                    if (set.values == null) set.pending.add(provider) else set.values.add(provider.get())
                }
            }
            1 -> {
                val config = target as ThreadConfig
                // The priority and policy are set on the thread running this Runnable before the
                // command starts, so the command runs under them. A null policy leaves the
                // thread's current policy in place.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) StrictMode.setThreadPolicy(policy)
                val command = extra as Runnable
                command.run()
            }
            2 -> {
                val operation = target as SpecialEffectsController.Operation
                val controller = extra as androidx.fragment.app.e_2.g
                // Level 2 is Log.VERBOSE, so this line is written only when the FragmentManager
                // tag is loggable at verbose.
                if (Log.isLoggable("FragmentManager", 2)) Log.v("FragmentManager", "Transition for operation $operation has completed")
                operation.c(controller)
            }
            3 -> NormalCallback.h(target as NormalCallback, extra)
            7 -> {
                val source = extra as TaskSource<Any?>
                val call = target as p_2
                // An Exception thrown by the call fails the source's task instead of escaping run.
                try { source.setResult(call.c()) } catch (x: Exception) { source.task.setException(x) }
            }
            else -> {
                // Target is only checked by the cast, so a wrong type throws before anything is
                // posted. The Context for the task comes from extra.
                target as ProfileInstallerInitializer
                // The delay is 5000 plus nextInt(1000), which is 0 to 999, so it falls between
                // 5000 and 5999 ms.
                val handler = if (Build.VERSION.SDK_INT >= 28) ProfileInstallerInitializer.b_2.a(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // Start the profile work 5 to 6 seconds later
                handler.postDelayed(BackgroundTaskRunnable(12, extra as Context), (5000 + Random().nextInt(1000.coerceAtLeast(1))).toLong())
            }
        }
    }
}
