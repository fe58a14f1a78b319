// The branches of the merged DispatchRunnable router that run library internals (a future's executor hand-off, a fragment view-bounds helper, EasyHttp's request failure dispatch). The served libraries' own
// classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task2

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.N_2
import app.tasks.DelayedRoxTask
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.request.HttpRequest

class DispatchRunnableLibraryCopies(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val panel = first as RoxColorPanel
                val runnable = second as Runnable
                val frequency = third as TaskFuture.Completion
                // The runnable is not run here. It is handed to the panel's executor inside a
                // DelayedRoxTask together with the completion.
                panel.executor.execute(DelayedRoxTask(runnable, 1, frequency))
            }
            1 -> {
                val rect = third as Rect
                val child = second as View
                N_2.j(rect, child)
            }
            else -> {
                // Every kind other than 0 and 1 ends up here.
                val request = first as HttpRequest<*>
                val stackTrace = second as Array<StackTraceElement>
                val listener = third as OnHttpListener
                HttpRequest.b(request, stackTrace, listener)
            }
        }
    }
}
