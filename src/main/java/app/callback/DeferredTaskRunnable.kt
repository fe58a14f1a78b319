package app.callback

import android.view.View



import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup



/**
 * The constructor takes target before kind, unlike the task runnables. Any kind above 7 is treated
 * as the profile installer.
 */
class DeferredTaskRunnable(private val target: Any, private val kind: Int, private val extra: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> Unit // library internals: the body is in DeferredTaskRunnableLibraryCopies
            1 -> Unit // library internals: the body is in DeferredTaskRunnableLibraryCopies
            2 -> Unit // library internals: the body is in DeferredTaskRunnableLibraryCopies
            3 -> Unit // library internals: the body is in DeferredTaskRunnableLibraryCopies
            4 -> (target as GameBodyControlActivity).nextTapDeferred(extra as BodyControlGameGroup)
            5 -> (target as OrderCustomSetupActivity).scrollToTopOf(extra as View)
            6 -> (target as OrderCustomSetupActivity).lightGroupRoxs(extra as SequencePlusGameGroup)
            7 -> Unit // library internals: the body is in DeferredTaskRunnableLibraryCopies
            else -> Unit // library internals: the body is in DeferredTaskRunnableLibraryCopies
        }
    }
}
