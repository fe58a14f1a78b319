// The branches of the merged BackgroundTaskRunnable router that run library internals (WorkManager's system-alarm dispatcher, an AppCompat popup, CoroutineWorker's cancellation, MaterialTimePicker, FirebaseMessaging's persisted queue, ProfileInstaller's background write). The served libraries' own
// classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task

import app.ble.SubRoxsManager
import app.callback2.DelayedTask

import android.content.Context

import androidx.appcompat.widget.f0_2
import androidx.work.CoroutineWorker

import com.obdadex.roxs2.activity.MainActivity
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity
import com.obdadex.roxs2.activity.game.shooter.GameShooterActivity
import com.obdadex.roxs2.activity.video.VideoDownloadActivity
import com.obdadex.roxs2.fragment.tab.more.diagnostics.NetworkDiagnosticsFragment
import com.obdadex.roxs2.view.setup.SetupDelayView
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.firebase.messaging.C_2

import futures.ResultFuture

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class BackgroundTaskRunnableLibraryCopies(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> androidx.work.impl.background.systemalarm.c_2.d(target as androidx.work.impl.background.systemalarm.c_2)
            4 -> (target as f0_2).a()
            5 -> {
                val worker = target as CoroutineWorker
                val value = worker.v.value
                // Cancel the job once the future has been cancelled
                if (value is ResultFuture.Cancellation) worker.u.cancel(null)
            }
            10 -> MaterialTimePicker.b(target as MaterialTimePicker)
            11 -> {
                val store = target as C_2
                // Locking on the queue itself keeps it from changing while it is written out.
                synchronized(store.d) {
                    val edit = store.a.edit()
                    val key = store.b
                    // Persist the queue as one string, each entry followed by the separator
                    val builder = StringBuilder()
                    val iterator = store.d.iterator()
                    while (iterator.hasNext()) {
                        builder.append(iterator.next())
                        // The separator also follows the last entry. Entries "a" and "b" with
                        // separator "," give "a,b,".
                        builder.append(store.c)
                    }
                    // commit() writes synchronously and blocks this thread until the write
                    // finishes.
                    edit.putString(key, builder.toString()).commit()
                }
            }
            // A new executor is built per call. With zero core threads and zero keep-alive, its
            // single thread ends once the task is done.
            12 -> ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
                .execute(DelayedTask(12, target as Context))
        }
    }
}
