package app.task


import app.ble.SubRoxsManager

import android.text.TextUtils



import com.obdadex.roxs2.activity.game.remote.GameRemoteActivity
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity
import com.obdadex.roxs2.activity.game.session.GameSessionActivity
import com.obdadex.roxs2.fragment.tab.more.MoreFragment
import com.obdadex.roxs2.fragment.tab.more.diagnostics.NetworkDiagnosticsFragment
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateGSDRoxFragment
import com.obdadex.roxs2.view.dialog.SentEmailDialog
import com.obdadex.roxs2.view.setup.SetupLaserDistanceView
import com.obdadex.roxs2.view.setup.SetupTimeoutView
import com.obdadex.roxs2.view.textview.TitleBarTextView



/**
 * Runs one of several posted actions chosen by kind. The target must have the type that kind casts
 * to, or run throws ClassCastException. Any kind above 18 falls to the library branch in
 * UiTaskRunnableLibraryCopies.
 */
class UiTaskRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            1 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            2 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            3 -> (target as SubRoxsManager).pollHostConnections()
            4 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            5 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            6 -> SetupLaserDistanceView.fold(target as SetupLaserDistanceView)
            7 -> SetupTimeoutView.collapse(target as SetupTimeoutView)
            8 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            9 -> GameRemoteActivity.callFinishWithoutAnimation(target as GameRemoteActivity)
            10 -> (target as SequencePlusCustomSetupActivity).mScrollRunnable.run()
            11 -> (target as GameSessionActivity).scrollToCurrentItemInternal()
            12 -> UpdateGSDRoxFragment.refreshIgnoredRoxOf(target as UpdateGSDRoxFragment)
            13 -> (target as SentEmailDialog).dismissAllowingStateLoss()
            14 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            15 -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
            16 -> {
                val defaultState = TitleBarTextView.policy
                val textView = target as TitleBarTextView
                val layout = textView.layout
                // Without a layout the text has not been measured yet, so nothing is changed.
                if (layout == null) return
                val lineCount = layout.lineCount
                // Switch an ellipsized title to a scrolling marquee
                if (lineCount > 0 && lineCount >= textView.maxLines) {
                    // Only the last line can carry the ellipsis once the line limit is reached.
                    if (layout.getEllipsisCount(lineCount - 1) > 0) {
                        // setSingleLine() swaps the transformation method, which drops the
                        // all-caps display. The text is uppercased by hand with the configured
                        // locale so it still looks the same.
                        if (textView.isAllCaps) {
                            val text = textView.text
                            if (text != null) {
                                val resources = textView.context.resources
                                val locale = resources.configuration.locale
                                textView.text = text.toString().uppercase(locale)
                            }
                        }
                        // A marquee only scrolls while the view is focused or selected, hence the
                        // focus settings.
                        textView.forcedFocus = true
                        textView.setSingleLine()
                        textView.isFocusable = true
                        textView.isFocusableInTouchMode = true
                        textView.setHorizontallyScrolling(true)
                        // Int.MAX_VALUE makes the marquee repeat effectively without end.
                        textView.setMarqueeRepeatLimit(Int.MAX_VALUE)
                        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
                    }
                }
            }
            17 -> MoreFragment.runPosted((target as MoreFragment.PostedCallback).outer)
            18 -> NetworkDiagnosticsFragment.refreshList(target as NetworkDiagnosticsFragment)
            else -> Unit // library internals: the body is in UiTaskRunnableLibraryCopies
        }
    }
}
