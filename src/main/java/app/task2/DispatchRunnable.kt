package app.task2

import app.tasks.DelayedRoxTask

/**
 * Each kind casts first, second and third to different types, so the values must match the kind or
 * run() throws ClassCastException.
 */
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Runnable {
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

            1 -> Unit // library internals: the body is in DispatchRunnableLibraryCopies

            else -> Unit // library internals: the body is in DispatchRunnableLibraryCopies
        }
    }
}
