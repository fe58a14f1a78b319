package app.task2

import android.view.View
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup

/**
 * The casting rule is the same as in SwitchRunnable: target and arg must fit the kind, or run
 * throws ClassCastException.
 */
class ActionRunnable(
    val target: Any?,
    val kind: Int,
    val arg: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> Unit // library internals: the body is in ActionRunnableLibraryCopies

            1 -> Unit // library internals: the body is in ActionRunnableLibraryCopies

            2 -> Unit // library internals: the body is in ActionRunnableLibraryCopies

            3 -> Unit // library internals: the body is in ActionRunnableLibraryCopies

            4 -> Unit // library internals: the body is in ActionRunnableLibraryCopies
            5 -> (target as IndicatorCustomSetupActivity).lightAndReadGroup(arg as IndicatorGameGroup)
            6 -> (target as OpenReact3CustomSetupActivity).lightGroupLater(arg as OpenReact3GameGroup)
            7 -> (target as TargetPracticeCustomSetupActivity).scrollToTopNow(arg as View)
            8 -> Unit // library internals: the body is in ActionRunnableLibraryCopies
            else -> Unit // library internals: the body is in ActionRunnableLibraryCopies
        }
    }
}
