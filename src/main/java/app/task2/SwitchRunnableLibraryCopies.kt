// The branches of the merged SwitchRunnable router that run library internals (concurrent-futures' ResolvableFuture completion, the fragment SpecialEffectsController, EasyHttp's callbacks and log, an executor's cancellation-signal wrapper). The served libraries' own
// classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task2

import android.app.job.JobParameters
import android.util.Log
import android.view.View
import androidx.fragment.app.SpecialEffectsController
import androidx.fragment.app.strictmode.Violation
import app.ble.BleUuids
import app.ble.OtaManager
import app.callback2.ListenForAckCallback
import app.executor.TaskExecutors
import app.resolvable.ResolvableFuture
import app.hex.HexUtils
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity
import com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity
import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity
import com.obdadex.roxs2.ble.model.RoxsGroup
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment
import com.obdadex.roxs2.model.competition.CompetitionGameGroup
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.hjq.http.EasyLog
import com.hjq.http.callback.DownloadCallback
import com.hjq.http.callback.NormalCallback
import com.hjq.http.request.HttpRequest

/**
 * kind picks the branch. Kinds with no branch, such as 1, 2, 6 to 9, 11, 12 and 14 or more, make
 * run do nothing.
 */
class SwitchRunnableLibraryCopies(val target: Any?, val kind: Int, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val runnable = target as Runnable
                val listener = arg as TaskFuture.Completion
                try {
                    // A normal return completes the owner with NULL_RESULT rather than null,
                    // because null marks a future that is not yet set.
                    runnable.run()
                    val future = listener as TaskFuture.Completer
                    // Complete the owning future with a null result if nothing was set yet
                    if (ResolvableFuture.helper.compareAndSetValue(future.owner, null, ResolvableFuture.NULL_RESULT)) {
                        ResolvableFuture.complete(future.owner)
                    }
                } catch (throwable: Exception) {
                    (listener as TaskFuture.Completer).setException(throwable)
                }
            }

            3 -> {
                val controller = target as androidx.fragment.app.e_2
                val operation = arg as SpecialEffectsController.Operation
                controller.a(operation)
            }

            // arg must be a Throwable here and in kind 5.
            4 -> DownloadCallback.c(target as DownloadCallback, arg as Throwable)
            5 -> NormalCallback.g(target as NormalCallback, arg as Throwable)
            10 -> EasyLog.d(target as HttpRequest<*>, arg as String)
            13 -> {
                val runnable = target as Runnable
                val cancellationSignal = arg as TaskExecutors.Signal
                try {
                    // finally makes sure onTaskDone runs even if the runnable throws. The
                    // exception still leaves run after that.
                    runnable.run()
                } finally {
                    cancellationSignal.onTaskDone()
                }
            }

        }
    }

    /**
     * Takes the signal first and maps it to kind 13, with the runnable as target, so callers don't
     * pass the kind number themselves.
     */
    constructor(cancellationSignal: TaskExecutors.Signal, runnable: Runnable) : this(runnable, 13, cancellationSignal)
}
