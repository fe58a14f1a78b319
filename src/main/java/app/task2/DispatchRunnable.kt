package app.task2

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
            0 -> Unit // library internals: the body is in DispatchRunnableLibraryCopies

            1 -> Unit // library internals: the body is in DispatchRunnableLibraryCopies

            else -> Unit // library internals: the body is in DispatchRunnableLibraryCopies
        }
    }
}
